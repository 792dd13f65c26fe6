package garlelio;

/**
 * Callbacks through which the native side passes log lines to Java. Register with
 * Garlelio.configinstancia.
 */
public interface Igoandroid {
          void errorLog(String message);

          void customLog(String message);
}
