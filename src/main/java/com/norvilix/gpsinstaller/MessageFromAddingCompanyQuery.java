/*
 * Plain holder pairing a message string with a value string; both are set through the constructor
 * or the setters and read back through the getters.
 */
package com.norvilix.gpsinstaller;

public class MessageFromAddingCompanyQuery {
    MessageFromAddingCompanyQuery()
    {

    }
    MessageFromAddingCompanyQuery(String Msg, String Val){
        this.setMsg(Msg);
        this.setVal(Val);
    }

    public void setMsg(String Msg)
    {
        this._Msg = Msg;
    }
    public void setVal(String Val)
    {
        this._Val = Val;
    }

    public String getMsg()
    {
        return _Msg;
    }
    public String getVal()
    {
        return _Val;
    }

    private String _Msg;
    private String _Val;

}
