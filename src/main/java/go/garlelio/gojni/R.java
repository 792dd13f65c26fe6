package go.garlelio.gojni;

public final class R {
    private R() {}
}
