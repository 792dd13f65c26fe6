package garlelio;

/**
 * Callback that receives a descriptor as a long. Register with Garlelio.configurarinstancia.
 */
public interface Lock {
          void protect(long fd);
}
