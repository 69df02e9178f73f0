/*
 * Holds seven string values passed together as one object, with a getter and setter for each and a
 * toString that prints them all.
 */
package com.lanmerel.femv2.support;

public class HexCarArg {
    /**
     * Fields are package-private, so code in the same package can read or change them without the
     * setters.
     */
    String name;
    String address;
    String ecu;
    String pub;
    String functionId;
    String dev;
    String lic;

    /**
     * Stores each argument as given, in field order; null values are kept, and nothing is checked.
     */
    public HexCarArg(String name,
                     String address,
                     String ecu,
                     String pub,
                     String functionId,
                     String dev,
                     String lic) {
        this.name = name;
        this.address = address;
        this.ecu = ecu;
        this.pub = pub;
        this.functionId = functionId;
        this.dev = dev;
        this.lic = lic;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getEcu() {
        return ecu;
    }

    public void setEcu(String ecu) {
        this.ecu = ecu;
    }

    public String getPub() {
        return pub;
    }

    public void setPub(String pub) {
        this.pub = pub;
    }

    public String getFunctionId() {
        return functionId;
    }

    public void setFunctionId(String functionId) {
        this.functionId = functionId;
    }

    public String getDev() {
        return dev;
    }

    public void setDev(String dev) {
        this.dev = dev;
    }

    public String getLic() {
        return lic;
    }

    public void setLic(String lic) {
        this.lic = lic;
    }

    /**
     * Prints each field as name='value', in declaration order; a null field shows as 'null' inside
     * the quotes, for example ecu='null'.
     */
    @Override
    public String toString() {
        return "HexCarArg{" +
                "name='" + name + '\'' +
                ", address='" + address + '\'' +
                ", ecu='" + ecu + '\'' +
                ", pub='" + pub + '\'' +
                ", functionId='" + functionId + '\'' +
                ", dev='" + dev + '\'' +
                ", lic='" + lic + '\'' +
                '}';
    }
}
