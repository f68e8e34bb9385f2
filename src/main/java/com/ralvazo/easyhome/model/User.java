/*
 * Serializable model for one account record, holding many string and integer fields that are set
 * and read through plain accessors. Two getters translate stored codes into display text instead
 * of returning the raw field: the fault type code becomes a repair-category label, and the numeric
 * sex becomes one of two labels. The id setter and getter work on the public id inherited from
 * BaseModel, so a new instance reports 0 until setId is called.
 */
package com.ralvazo.easyhome.model;

public class User extends BaseModel {
    private String user;
    private String tel;
    private String pass;
    private String address;
    private String gid;
    private int sid;
    private String pic;
    private String cname;
    private int addtime;
    private int zid;
    private String email;
    private int cityid;
    private String map;
    private int weight;
    private String token;
    private String money;
    private int sex;
    private String faulttype;

    /**
     * Four counters with plain accessors, named like the four codes that getFaulttype recognizes.
     */
    private int water;
    private int electric;
    private int household;
    private int wash;

    /**
     * Maps the stored code water, electric, household or wash to its Chinese repair label. The
     * comparison is exact and case-sensitive, and any other code falls back to the water label, so
     * "Water" also returns the water label.
     */
    public String getFaulttype() {
        String res="水维修";
        if(faulttype.equals("water")){
            res="水维修";
        }else if(faulttype.equals("electric")){
            res="电维修";

        }else if(faulttype.equals("household")){
            res="家电维修";

        }else if(faulttype.equals("wash")){
            res="清洗";

        }
        return res;
    }

    public void setFaulttype(String faulttype) {
        this.faulttype = faulttype;
    }

    /**
     * Returns the first label only when sex is exactly 1, and 0, 2 or any other value gives the
     * second label. The setter takes an int while this getter returns a String.
     */
    public String getSex() {
        return sex ==1?"男":"女";
    }

    public int getWater() {
        return water;
    }

    public void setWater(int water) {
        this.water = water;
    }

    public int getElectric() {
        return electric;
    }

    public void setElectric(int electric) {
        this.electric = electric;
    }

    public int getHousehold() {
        return household;
    }

    public void setHousehold(int household) {
        this.household = household;
    }

    public int getWash() {
        return wash;
    }

    public void setWash(int wash) {
        this.wash = wash;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getZid() {
        return zid;
    }

    public void setZid(int zid) {
        this.zid = zid;
    }

    public int getCityid() {
        return cityid;
    }

    public void setCityid(int cityid) {
        this.cityid = cityid;
    }

    /**
     * Writes the public id field inherited from BaseModel, and getId reads the same field, so both
     * stay in step with direct field access.
     */
    public void setId(int id) {
        this.id = id;
    }

    public void setCname(String cname) {
        this.cname = cname;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setAddtime(int addtime) {
        this.addtime = addtime;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setMap(String map) {
        this.map = map;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public int getId() {
        return id;
    }

    public String getCname() {
        return cname;
    }

    public String getUser() {
        return user;
    }

    public String getTel() {
        return tel;
    }

    public String getPass() {
        return pass;
    }

    public String getAddress() {
        return address;
    }

    public String getGid() {
        return gid;
    }

    public int getSid() {
        return sid;
    }
    public String getPic() {
        return pic;
    }


    public int getAddtime() {
        return addtime;
    }

    public String getEmail() {
        return email;
    }

    public String getMap() {
        return map;
    }


    public int getWeight() {
        return weight;
    }

    public String getToken() {
        return token;
    }

    public String getMoney() {
        return money;
    }
}
