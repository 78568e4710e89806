/*
 * Carries one job as it appears in a list: title, ref, company, flags, date, salary, location and
 * contact, and, once filled in, the detail fields and two request dates. Every value is a string,
 * null until its setter runs, and nothing checks one field against another. Being Serializable, a
 * whole job can be passed as one object, and JobListSectionBean groups these items by date.
 */
package com.priviria.android.bean;

import java.io.Serializable;

/**
 * One job of a list. The detail fields (description and after) are filled in once the job detail
 * has been downloaded; priority and saved hold "true" or "false".
 */
public class JobListItemBean implements Serializable {
    /**
     * Kept fixed so a serialized job still reads back after the class is rebuilt; changing it
     * breaks that.
     */
    private static final long serialVersionUID = 7407912306641736241L;
    private String title;
    private String ref;
    private String company;
    /**
     * Since priority is a String, test it as "true".equals(getPriority()); that form also treats
     * null as false.
     */
    private String priority;
    private String date;
    /**
     * saved follows the same text rule as priority, so a missing value reads as not saved under
     * that test.
     */
    private String saved;
    private String salary;
    private String location;
    private String contact;
    private String whatsapp;
    private String companyref;
    /**
     * description through jobtype share names with JobDetailItemBean's fields, so a downloaded
     * detail can be copied onto this item setter by setter.
     */
    private String description;
    private String relevantworkingexp;
    private String totalworkingexp;
    private String qualification;
    private String jobnature;
    private String jobtype;
    /**
     * requestdate and replybefore have no counterpart in JobDetailItemBean and are kept as
     * unparsed text, so ordering them needs parsing first.
     */
    private String requestdate;
    private String replybefore;

    /**
     * Every field starts null, so an item built from partial data shows nulls until filled.
     */
    public JobListItemBean() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getRef() {
        return ref;
    }

    public void setRef(String ref) {
        this.ref = ref;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getSaved() {
        return saved;
    }

    public void setSaved(String saved) {
        this.saved = saved;
    }

    public String getSalary() {
        return salary;
    }

    public void setSalary(String salary) {
        this.salary = salary;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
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

    public String getCompanyref() {
        return companyref;
    }

    public void setCompanyref(String companyref) {
        this.companyref = companyref;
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

    public String getRequestdate() {
        return requestdate;
    }

    public void setRequestdate(String requestdate) {
        this.requestdate = requestdate;
    }

    public String getReplybefore() {
        return replybefore;
    }

    public void setReplybefore(String replybefore) {
        this.replybefore = replybefore;
    }
}
