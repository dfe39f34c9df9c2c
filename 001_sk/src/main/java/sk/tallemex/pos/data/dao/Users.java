package sk.tallemex.pos.data.dao;

import java.sql.SQLException;

import sk.tallemex.pos.data.dao.general.DbHolder;

public class Users extends DbHolder {
    private Long posId = null;
    private String name = "";
    private String nameForParagon;
    private String userCode;/**string kod uzivatela*/
    private String psw = sk.tallemex.utils.SecurityUtils.hashPassword("");
    /**
     * A new user starts inactive, with the empty password and with changePassword set to true.
     */
    private boolean changePassword = true;
    private boolean active = false;
    private String loginCode = null;
    private String rfidLoginCode = null;


    /**
     * Opened lazily by getPos(). It is closed and cleared by close(), or by setPosId() when the id
     * changes.
     */
    private PosSetup refPos = null;


    public Users() {
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isChangePassword() {
        return changePassword;
    }

    public void setChangePassword(boolean changePassword) {
        this.changePassword = changePassword;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNameForParagon() {
        return nameForParagon;
    }

    public void setNameForParagon(String nameForParagon) {
        this.nameForParagon = nameForParagon;
    }

    public String getPsw() {
        return psw;
    }

    public void setPsw(String psw) {
        this.psw = psw;
    }

    public String getUserCode() {
        return userCode;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public Long getPosId() {
        return posId;
    }

    public void setPosId(Long posId) {
        // The cached PosSetup belongs to the old posId. Closing and clearing it makes the next
        // getPos() open the PosSetup for the new id.
        if (!java.util.Objects.equals(this.posId, posId) && refPos != null) {
            refPos.close();
            refPos = null;
        }
        this.posId = posId;
    }

    /**
     * Vrati novu prazdnu instanciu konkretneho prvku
     */
    public static Users create() {
        return new Users();
    }

    /**
     * Otvori databazovy objekt podla jeho identifikatora.
     */
    public static Users open(Long id) {
        return sk.tallemex.pos.data.db.controller.Users.open(id);
    }

    /**Otvori databazovy objekt na zaklade zvolenych identifikacnych premennych.*/
    public static Users open(Integer posNumber, String userCode) {
        return sk.tallemex.pos.data.db.controller.Users.open(posNumber, userCode);
    }

    /**
     * The cached PosSetup is released before the user is handed to the controller.
     */
    public void close() {
        if (refPos != null) {
            refPos.close();
            refPos = null;
        }
        sk.tallemex.pos.data.db.controller.Users.close(this);
    }

    /**
     * Ulozi objekt cez databazovy controller.
     *
     * @return instanciu dat. typu Users
     * @throws SQLException
     */
    public Users save() throws SQLException {
        return sk.tallemex.pos.data.db.controller.Users.save(this);
    }

    public PosSetup getPos() {
        if (refPos == null) {
            refPos = PosSetup.open(posId);
        }
        return refPos;
    }

    public String getLoginCode() {
        return loginCode;
    }

    public void setLoginCode(String loginCode) {
        this.loginCode = loginCode;
    }

    public String getRfidLoginCode() {
        return rfidLoginCode;
    }

    public void setRfidLoginCode(String rfidLoginCode) {
        this.rfidLoginCode = rfidLoginCode;
    }

    /**
     * Copies every field declared in this class except refPos, which starts empty so the copy
     * opens its own PosSetup on its first getPos(). Nothing inherited from DbHolder is set here.
     */
    @Override
    public Users clone() {
        Users u = Users.create();
        u.active = this.active;
        u.changePassword = this.changePassword;
        u.name = this.name;
        u.nameForParagon = this.nameForParagon;
        u.posId = this.posId;
        u.psw = this.psw;
        u.refPos = null;
        u.userCode = this.userCode;
        u.loginCode = this.loginCode;
        u.rfidLoginCode = this.rfidLoginCode;

        return u;
    }
}
