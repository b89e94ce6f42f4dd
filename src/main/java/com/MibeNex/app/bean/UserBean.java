/*
 * Holds the signed-in session: server and port, user code and password, account set name and
 * number, login ids, staff fields and the server list. Parcel round trips go through writeToParcel
 * and the protected Parcel constructor, which must use the same order: six strings, two ints,
 * twelve strings, then the string list. Adding, removing or moving a field means changing both
 * places together; otherwise every later field is read into the wrong slot.
 */
package com.MibeNex.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 当前登录用户：服务器、账套和登录返回的人员信息。
 * Kept through MMKV as a Parcelable and shown / scanned as JSON (fastjson needs the no-arg
 * constructor and the public fields).
 */
public class UserBean implements Parcelable {

    public String strServer;
    public String strPort;
    public String strUser;//代码
    public String strPsd;
    public String strFDB;//账套名称
    public String strFDBNumber;//账套编号
    public int FID;
    public int FUserID;
    public String Fname;//姓名
    public String FSID;
    public String fempcode;
    public String fempname;
    public String fempgroup;
    public String fgxname;
    public String fgxcode;
    public String fgroupname;
    public String FSCEmpcode;
    public String userName;
    public String acctName;
    public String acctDB;
    public ArrayList<String> serverList;

    /**
     * Leaves both ints at 0 and every reference, serverList included, null.
     */
    public UserBean() {
    }

    /**
     * Stores the given serverList reference itself, so later changes to the caller's list show in
     * this bean.
     */
    public UserBean(String strServer, String strPort, String strUser, String strPsd, String strFDB,
                    String strFDBNumber, int FID, int FUserID, String fname, String FSID,
                    String fempcode, String fempname, String fempgroup, String fgxname,
                    String fgxcode, String fgroupname, String FSCEmpcode, String userName,
                    String acctName, String acctDB, ArrayList<String> serverList) {
        this.strServer = strServer;
        this.strPort = strPort;
        this.strUser = strUser;
        this.strPsd = strPsd;
        this.strFDB = strFDB;
        this.strFDBNumber = strFDBNumber;
        this.FID = FID;
        this.FUserID = FUserID;
        this.Fname = fname;
        this.FSID = FSID;
        this.fempcode = fempcode;
        this.fempname = fempname;
        this.fempgroup = fempgroup;
        this.fgxname = fgxname;
        this.fgxcode = fgxcode;
        this.fgroupname = fgroupname;
        this.FSCEmpcode = FSCEmpcode;
        this.userName = userName;
        this.acctName = acctName;
        this.acctDB = acctDB;
        this.serverList = serverList;
    }

    public String getStrUser() {
        return strUser;
    }

    public int getFuserid() {
        return FUserID;
    }

    public String getFname() {
        return Fname;
    }

    /**
     * Uses the same read calls in the same order writeToParcel writes. A null string stays null,
     * and a list written as null comes back null from createStringArrayList.
     */
    protected UserBean(Parcel in) {
        strServer = in.readString();
        strPort = in.readString();
        strUser = in.readString();
        strPsd = in.readString();
        strFDB = in.readString();
        strFDBNumber = in.readString();
        FID = in.readInt();
        FUserID = in.readInt();
        Fname = in.readString();
        FSID = in.readString();
        fempcode = in.readString();
        fempname = in.readString();
        fempgroup = in.readString();
        fgxname = in.readString();
        fgxcode = in.readString();
        fgroupname = in.readString();
        FSCEmpcode = in.readString();
        userName = in.readString();
        acctName = in.readString();
        acctDB = in.readString();
        serverList = in.createStringArrayList();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(strServer);
        dest.writeString(strPort);
        dest.writeString(strUser);
        dest.writeString(strPsd);
        dest.writeString(strFDB);
        dest.writeString(strFDBNumber);
        dest.writeInt(FID);
        dest.writeInt(FUserID);
        dest.writeString(Fname);
        dest.writeString(FSID);
        dest.writeString(fempcode);
        dest.writeString(fempname);
        dest.writeString(fempgroup);
        dest.writeString(fgxname);
        dest.writeString(fgxcode);
        dest.writeString(fgroupname);
        dest.writeString(FSCEmpcode);
        dest.writeString(userName);
        dest.writeString(acctName);
        dest.writeString(acctDB);
        dest.writeStringList(serverList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable needs this public static final field named CREATOR to rebuild the bean;
     * createFromParcel delegates to the protected constructor.
     */
    public static final Creator<UserBean> CREATOR = new Creator<UserBean>() {
        @Override
        public UserBean createFromParcel(Parcel in) {
            return new UserBean(in);
        }

        @Override
        public UserBean[] newArray(int size) {
            return new UserBean[size];
        }
    };
}
