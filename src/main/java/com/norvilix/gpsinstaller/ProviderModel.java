/*
 * Holds one parent provider's summary as Gson builds it from the service's JSON: the provider
 * name, an active count, and add and sub figures named by ranges in their JSON keys, all kept as
 * strings. Each @SerializedName gives the JSON key a field is read from. The getters and setters
 * expose the fields to the list and detail screens. The class is Serializable, so instances can
 * also travel through Java serialization.
 */
package com.norvilix.gpsinstaller;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ProviderModel implements Serializable {
    /**
     * Keys such as this one contain spaces and hyphens, so the JSON name must be given here; the
     * field name alone would not match.
     */
    @SerializedName("Active 0-30 D")
    private String Active;
    @SerializedName("Act 00-01 D")
    private String Act;
    /**
     * With no annotation, Gson reads this field from the key ParentProvider, with the same
     * capitalisation.
     */
    private String ParentProvider;
    @SerializedName("Add 0-10 D")
    private String AddZero;
    @SerializedName("Add 10-40 D")
    private String  AddTen;
    @SerializedName("Add 40-70 D")
    private String AddFourty;
    @SerializedName("Add 70-99 D")
    private String AddSeventy;
    @SerializedName("Sub 02-10 D")
    private String SubTwo;
    @SerializedName("Sub 10-40 D")
    private String SubTen;
    @SerializedName("Sub 40-70 D")
    private String SubFourty;
    @SerializedName("Sub 70-99 D")
    private String SubSeventy;

    /**
     * Not annotated, so Gson fills it only when the JSON carries a providerList key; the fragment,
     * adapter and activity never read it.
     */
    List<ProviderModel> providerList;

    public List<ProviderModel> getProviderList() {
        return providerList;
    }

    public void setProviderList(List<ProviderModel> providerList) {
        this.providerList = providerList;
    }

    public String getAct() {
        return Act;
    }

    public void setAct(String act) {
        Act = act;
    }

    public String getActive() {
        return Active;
    }

    public void setActive(String active) {
        Active = active;
    }

    public String getAddZero() {
        return AddZero;
    }

    public void setAddZero(String addZero) {
        AddZero = addZero;
    }

    public String getAddTen() {
        return AddTen;
    }

    public void setAddTen(String addTen) {
        AddTen = addTen;
    }

    public String getAddFourty() {
        return AddFourty;
    }

    public void setAddFourty(String addFourty) {
        AddFourty = addFourty;
    }

    public String getAddSeventy() {
        return AddSeventy;
    }

    public void setAddSeventy(String addSeventy) {
        AddSeventy = addSeventy;
    }

    public String getSubTwo() {
        return SubTwo;
    }

    public void setSubTwo(String subTwo) {
        SubTwo = subTwo;
    }

    public String getSubTen() {
        return SubTen;
    }

    public void setSubTen(String subTen) {
        SubTen = subTen;
    }

    public String getSubFourty() {
        return SubFourty;
    }

    public void setSubFourty(String subFourty) {
        SubFourty = subFourty;
    }

    public String getSubSeventy() {
        return SubSeventy;
    }

    public void setSubSeventy(String subSeventy) {
        SubSeventy = subSeventy;
    }




    public String getParentProvider() {
        return ParentProvider;
    }

    public void setParentProvider(String parentProvider) {
        ParentProvider = parentProvider;
    }
}
