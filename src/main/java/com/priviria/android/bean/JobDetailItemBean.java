/*
 * Holds the fields of one job's detail as separate strings, each null until its setter runs. No
 * field is parsed or checked against another, so salary, experience and dates stay in whatever
 * text form they were given. The names match detail fields of JobListItemBean, so values can be
 * carried over one setter at a time.
 */
package com.priviria.android.bean;

/**
 * The fields of a downloaded job detail.
 */
public class JobDetailItemBean {
    private String description;
    private String relevantworkingexp;
    private String totalworkingexp;
    private String qualification;
    private String jobnature;
    private String jobtype;
    /**
     * Salary is text, not a number, so ranges or currency marks pass through unchanged; parse it
     * before comparing or sorting.
     */
    private String salary;
    private String companyref;
    private String href;
    private String date;
    /**
     * contact and whatsapp are separate fields; either may be set without the other, and neither
     * is checked for format.
     */
    private String contact;
    private String whatsapp;
    /**
     * location is a single text value, unlike the coordinate text of CoordBean.
     */
    private String location;

    public JobDetailItemBean() {
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getRelevantworkingexp() {
        return relevantworkingexp;
    }

    public void setRelevantworkingexp(String relevantworkingexp) {
        this.relevantworkingexp = relevantworkingexp;
    }

    public String getTotalworkingexp() {
        return totalworkingexp;
    }

    public void setTotalworkingexp(String totalworkingexp) {
        this.totalworkingexp = totalworkingexp;
    }

    public String getQualification() {
        return qualification;
    }

    public void setQualification(String qualification) {
        this.qualification = qualification;
    }

    public String getJobnature() {
        return jobnature;
    }

    public void setJobnature(String jobnature) {
        this.jobnature = jobnature;
    }

    public String getJobtype() {
        return jobtype;
    }

    public void setJobtype(String jobtype) {
        this.jobtype = jobtype;
    }

    public String getSalary() {
        return salary;
    }

    public void setSalary(String salary) {
        this.salary = salary;
    }

    public String getCompanyref() {
        return companyref;
    }

    public void setCompanyref(String companyref) {
        this.companyref = companyref;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getWhatsapp() {
        return whatsapp;
    }

    public void setWhatsapp(String whatsapp) {
        this.whatsapp = whatsapp;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
