package ixveto.william.revssl;

/**
 *  Model of a message for the user interface
 */

public class Mensaje {
    /**
     * When clearLog is true, the log is emptied before this text is added.
     */
    public int Code;
    public boolean clearLog;
    public String Mensaje;

    /**
     *
     * @param _code The Message ID
     * @param _mensaje The String
     * @param _cleanlog If need to clean the log before add this message
     */
    public Mensaje(int _code, String _mensaje, boolean _cleanlog)
    {
        this.Code = _code;
        this.clearLog = _cleanlog;
        this.Mensaje = _mensaje;
    }
}
