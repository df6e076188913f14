/*
 * Plain mutable holder for one cabinet's name and code plus two string values named send and
 * collect, filled through setters and read back through getters, with no validation or behavior
 * beyond field access.
 */
package cn.ixdetix.angelapp.object;

public class SelectStore {

    private String cabinetName;
    private String cabinetCode;
    private String send;
    private String collect;

    public String getCabinetName(){
        return cabinetName;
    }

    public String getCabinetCode(){
        return cabinetCode;
    }

    public String getSend() {
        return send;
    }

    public String getCollect() {
        return collect;
    }

    public void setCabinetName(String cabinetName) {
        this.cabinetName = cabinetName;
    }

    public void setCabinetCode(String cabinetCode) {
        this.cabinetCode = cabinetCode;
    }

    public void setSend(String send) {
        this.send = send;
    }

    public void setCollect(String collect) {
        this.collect = collect;
    }

}
