/*
 * Declares one no-argument method that implementers supply to be notified.
 */
package ixveto.william.revssl.misc;

public interface fragCallback {
    void callback();
}
