/*
 * Holds the app's shared constants: ad type strings, a timeout and page size, server endpoint
 * URLs, ad unit identifiers, search and tag keys, fragment, tab and menu identifiers,
 * screen-origin codes, activity request codes, reference-list codes, selection modes and analytics
 * screen names. There is no behavior here. Because every field is a static final primitive or
 * String initialised from a constant expression, the compiler copies the values into each class
 * that reads them, so those classes must be recompiled after a value changes here.
 */
package com.priviria.android.global;

public class Constant {

	/**
	 * Lowercase words compared as exact strings, so case matters wherever they are matched.
	 */
	public static final String AD_TYPE_BROWSE = "browse";
	public static final String AD_TYPE_SEARCH = "search";
	public static final String AD_TYPE_HOT = "hot";
	public static final String AD_TYPE_RESULT = "result";
	public static final String AD_TYPE_LAUNCH = "launch";

	// network error information
	public static final String NETWORK_ERROR = "Network Error";

	/**
	 * Both are int, so they can be passed straight to setters taking int without a cast.
	 */
	public static final int TIME_OUT = 40000;
	public static final int PAGE_SIZE = 20;

	// URLs
	public static final String PAGE_URL = "https://www.careerhub.example";
	/**
	 * Concatenation of constants stays a compile-time constant. REF_JOBTYPE_URL is PAGE_URL
	 * followed directly by /api/refs/jobtypes with no separator added, so PAGE_URL must not end
	 * with a slash or the paths would get a double slash.
	 */
	public static final String REF_JOBINDUSTRY_URL = PAGE_URL + "/api/refs/industries";
	public static final String REF_JOBFUNCTION_URL = PAGE_URL + "/api/refs/jobnatures";
	public static final String REF_JOBTYPE_URL = PAGE_URL + "/api/refs/jobtypes";
	public static final String REF_QUALIFICATION_URL = PAGE_URL + "/api/refs/educations";
	public static final String REF_WORKINGEXPERICENCE_URL = PAGE_URL + "/api/refs/workexperiences";

	/* ad mob code */
	public final static String full_ad = "YOUR_ADMOB_FULL_AD_UNIT_ID";
	/**
	 * Each banner has its own unit identifier, kept apart from full_ad.
	 */
	public final static String JM_whats_hot_banner = "YOUR_ADMOB_WHATS_HOT_BANNER_UNIT_ID";
	public final static String JM_job_detail_banner = "YOUR_ADMOB_JOB_DETAIL_BANNER_UNIT_ID";
	public final static String JM_match_jobs_banner = "YOUR_ADMOB_MATCH_JOBS_BANNER_UNIT_ID";
	public final static String JM_job_search_banner = "YOUR_ADMOB_JOB_SEARCH_BANNER_UNIT_ID";
	public final static String JM_news_banner = "YOUR_ADMOB_NEWS_BANNER_UNIT_ID";

	/**
	 * Two distinct result codes, so a caller can branch on which one came back.
	 */
	public static final int SHOWPIC_RESULT_RETAKE=1;
	public static final int SHOWPIC_RESULT_MORE=2;

	public static final String SEARCH_TAG_KEYWORD = "keyword";

	/**
	 * Numbered variants are separate strings, so in a HashMap<String, String> such as GlobalApp's
	 * search condition, jobnature, jobnature2 and jobnature3 can each hold a value without
	 * overwriting one another.
	 */
	public static final String SEARCH_TAG_JOBNATURE = "jobnature";
	public static final String SEARCH_TAG_JOBNATURE2 = "jobnature2";
	public static final String SEARCH_TAG_JOBNATURE3 = "jobnature3";
	public static final String SEARCH_TAG_FUNCTION = "function";

	public static final String SEARCH_TAG_INDUSTRY = "industry";
	public static final String SEARCH_TAG_INDUSTRY2 = "industry2";
	public static final String SEARCH_TAG_INDUSTRY3 = "industry3";
	public static final String SEARCH_TAG_COMPANY = "company";
	public static final String SEARCH_TAG_JOBTYPE = "jobtype";
	public static final String SEARCH_TAG_QUALIFICATION = "qualification";
	public static final String SEARCH_TAG_PARTTIME = "parttime";

	/**
	 * These are full literals rather than built from PAGE_URL, so changing PAGE_URL does not move
	 * them.
	 */
	public static final String GET_JOBTYPE_DATA_URL = "https://www.careerhub.example/hlj/api2/refs/jobtypes.jsp";
	public static final String GET_QUALIFICATION_DATA_URL = "https://www.careerhub.example/hlj/api2/refs/educations.jsp";
	public static final String GET_WORKINGEXPERICENCE_DATA_URL = "https://www.careerhub.example/hlj/api2/refs/workexperiences.jsp";
	public static final String GET_STUDYFIELD_DATA_URL = "https://www.careerhub.example/hlj/api2/refs/studyfields.jsp";
	public static final String GET_JOBLEVEL_DATA_URL = "https://www.careerhub.example/hlj/api2/refs/joblevels.jsp";

	/**
	 * The two FRAGMENT_ID values start at 100 and the index values run 10 to 30, so the two groups
	 * never overlap.
	 */
	public static final int FRAGMENT_ID_SEARCH = 100;
	public static final int FRAGMENT_ID_CGW = 101;

	/**
	 * Tens mark top screens and units mark sub-screens of search: 11 and 12 fall under 10.
	 */
	public static final int FRAGMENT_SEARCH_INDEX = 10;
	public static final int FRAGMENT_QUICKSEARCH_INDEX = 11;
	public static final int FRAGMENT_CATEGORYSEARCH_INDEX = 12;
	public static final int FRAGMENT_JOBALERT_INDEX = 20;
	public static final int FRAGMENT_JOBSAVED_INDEX = 30;

	/**
	 * Tab flags are compared as exact lowercase strings.
	 */
	public static final String TAB_HOTJOBS_FLAG = "hotjobs";
	public static final String TAB_PROMOTION_FLAG = "promotion";
	public static final String TAB_RECRUITMENT_FLAG = "recruitment";
	public static final String TAB_JOBSEARCH_FLAG = "jobsearch";
	public static final String TAB_MYACCOUNT_FLAG = "myaccount";

	/**
	 * Menu positions run 0 to 2, which is separate from the FRAGMENT_*_INDEX values of 10, 20 and
	 * 30 that the same three names use.
	 */
	public static final int MENU_SEARCH_INDEX = 0;
	public static final int MENU_JOBALERT_INDEX = 1;
	public static final int MENU_JOBSAVED_INDEX = 2;

	/**
	 * Origin codes 0 to 6 are consecutive and unique, so each can be a distinct switch label.
	 */
	public static final int FROM_JOBSEARCHLIST = 0;
	public static final int FROM_COMPANYOTHERJOBSLIST = 1;
	public static final int FROM_HOTJOBSLIST = 2;
	public static final int FROM_MYCLIPBOARD = 3;
	public static final int FROM_VIEWEDJOBS = 4;
	public static final int FROM_REQUESTFROMEMPLOYER = 5;
	public static final int FROM_APPLICATIONHISTORY = 6;

	/**
	 * Request codes are unique within this group so that results can be told apart. All of them
	 * stay below 65536, the limit a FragmentActivity places on request codes; 11011 and 11012 fit.
	 */
	public static final int ACTIVITY_REQUESTCODE_LOGIN = 1000;

	public static final int ACTIVITY_REQUESTCODE_GETREF = 1001;
	public static final int ACTIVITY_REQUESTCODE_GETSALARY = 1002;
	public static final int ACTIVITY_REQUESTCODE_GETAVAILABILITYOFDATE = 1003;
	public static final int ACTIVITY_REQUESTCODE_PROFESSIONALQUALIFICATION = 1004;
	public static final int ACTIVITY_REQUESTCODE_EMPLOYMENTHISTORYPERIOD = 1005;
	public static final int ACTIVITY_REQUESTCODE_SHOWPIC = 11011;
	public static final int ACTIVITY_REQUESTCODE_ALBUM = 11012;

	/**
	 * Negative codes and the codes 0 to 7 below never collide, so both sets can share one integer
	 * key space.
	 */
	public static final int REF_SALUTATION = -1;
	public static final int REF_GENDER = -2;
	public static final int REF_ADVERTISESERVICE = -3;
	public static final int REF_EMAILALERT = -4;
	public static final int REF_FREQUENCY = -5;

	/**
	 * Consecutive from 0 to 7, with one code per reference kind.
	 */
	public static final int REF_INDUSTRY = 0;
	public static final int REF_JOBFUNCTION = 1;
	public static final int REF_QUALIFICATION = 2;
	public static final int REF_JOBTYPE = 3;
	public static final int REF_WORKINGEXPERICENCE = 4;
	public static final int REF_STUDYFIELD = 5;
	public static final int REF_SUBNATURE = 6;
	public static final int REF_JOBLEVEL = 7;

	/**
	 * Only two modes, 0 and 1.
	 */
	public static final int SEARCH_MODE_QUICK = 0;
	public static final int SEARCH_MODE_CATEGORY = 1;

	/**
	 * These are plain distinct values, not bit flags: 0x01 | 0x02 gives 0x03, which matches no
	 * mode.
	 */
	public static final int SELECT_MODE_SINGLE = 0x00;
	public static final int SELECT_MODE_MULTIPLE = 0x01;
	public static final int SELECT_MODE_GROUP = 0x02;

	/**
	 * Three exclusive choices, 0 to 2.
	 */
	public static final int SELECT_SALARY_NOTHING = 0;
	public static final int SELECT_SALARY_NEGOTIABLE = 1;
	public static final int SELECT_SALARY_EDITSALARY = 2;

	/**
	 * Must be kept equal to the service's fully qualified class name by hand, because renaming or
	 * moving the class does not update a string.
	 */
	public static final String SERVICE_MATCHEDJOB_CLASSNAME = "com.priviria.android.service.MatchedJobsService";

	/**
	 * Tag text does not always match the constant name: TAG_QUALIFICATION is "education" and
	 * TAG_JOBTYPE is "jobType" with an upper-case T, so callers should use the constants rather
	 * than retyping the text.
	 */
	public static final String TAG_INDUSTRY = "industry";
	public static final String TAG_JOBLEVEL = "joblevel";
	public static final String TAG_JOBNATURE = "jobnature";
	public static final String TAG_JOBTYPE = "jobType";
	public static final String TAG_QUALIFICATION = "education";
	public static final String TAG_STUDYFIELD = "studyfield";
	public static final String TAG_SUBNATURE = "subnature";
	public static final String TAG_WORKINGEXPERICENCE = "workexperience";

	// Analytics screen names
	final public static String GA_LOGIN_VIEW = "Login View";
	/**
	 * Each string is the exact screen name recorded, so changing a spelling changes the recorded
	 * name.
	 */
	final public static String GA_REGISTRATION_VIEW = "Registration View";
	final public static String GA_HOTJOB_VIEW = "HotJobs View";
	final public static String GA_PROMOTION_VIEW = "Promotion View";
	final public static String GA_RECRUITMENT_VIEW = "Recruitment View";
	final public static String GA_SEARCH_VIEW = "Search View";
	final public static String GA_ARTICLEDETAIL_VIEW = "News / Article Detail View";
	final public static String GA_ARTICLECATEGORY_VIEW = "News / Article Categary View";
	final public static String GA_ARTICLELIST_VIEW = "News / Article List View";
	final public static String GA_REQUESTDETAIL_VIEW = "Request From Employers Detail View";
	final public static String GA_REQUEST_VIEW = "Request From Employers View";
	final public static String GA_PERSONALINFORMATION_VIEW = "Personal Information View";
	final public static String GA_RESUME_VIEW = "Resume View";
	final public static String GA_RESUMEDETAIL_VIEW = "Resume Detail View";
	final public static String GA_APPLICATIONHISTORY_VIEW = "Application History View";
	final public static String GA_SAVEJOBS_VIEW = "Save Jobs View";
	final public static String GA_JOBALERT_VIEW = "Job Alert View";
	final public static String GA_MATCHEDJOBS_VIEW = "Matched Jobs View";
	final public static String GA_EXPECTEDSALARY_VIEW = "Expected Salary View";
	final public static String GA_CHANGEPASSWORD_VIEW = "Change Password View";
	final public static String GA_ACCOUNTSETTING_VIEW = "Account Setting View";
	final public static String GA_PRIVACY_VIEW = "Privacy & Terms View";

	/**
	 * The same rule holds for this group: the text itself is what gets recorded.
	 */
	final public static String GA_JOBDETAIL_VIEW = "JobDetail View";
	final public static String GA_JOBLIST_VIEW = "JobList View";
	final public static String GA_VIEWEDJOBS_VIEW = "Viewed Jobs View";
	final public static String GA_EDUCATIONLIST_VIEW = "Education Background View";
	final public static String GA_EDUCATIONDETAIL_VIEW = "Education Background Detail View";
	final public static String GA_EMPLOYMENTHISTORY_VIEW = "Employment History View";
	final public static String GA_EMPLOYMENTDETAIL_VIEW = "Employment History Detail View";
	final public static String GA_COVERLETTER_VIEW = "Cover Letter View";

}
