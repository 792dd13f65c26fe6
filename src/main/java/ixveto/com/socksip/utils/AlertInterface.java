package ixveto.com.socksip.utils;

/**
 * Work that DialogProgress runs: InBackground on a worker thread, then InForeground on the UI
 * thread.
 */
public interface AlertInterface {
    void InBackground();

    void InForeground();
}
