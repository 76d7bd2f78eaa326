/*
 * Holds constant names shared across the workflow engine: an engine version number, the name of
 * the workflow service provider, parameter keys for the record id, the starting user and the sign
 * title, and a group of PAM_ keys.
 */
package cn.fenrovex.agpflow.engine.cfg;

public class WFConst {
    public final static int EngineVersion = 4;

    public final static String WorkflowServiceProvider = "WorkflowServiceProvider";//流程服务提供者名称
    public final static String RecordIdParam = "RecordId";
    public static final String StartUserIdParam = "StartUserId";
    public static final String StartUserNameParam = "StartUserName";
    public final static String SignTitleParam = "SignTitle";

    /**
     * Each PAM_ constant's value equals its own field name, so a key seen in a parameter map reads
     * the same as the constant.
     */
    public static final String PAM_WFRESID = "PAM_WFRESID";
    public static final String PAM_WFRESINSID = "PAM_WFRESINSID";
    public static final String PAM_WFFLOWID = "PAM_WFFLOWID";
    public static final String PAM_WFNODEID = "PAM_WFNODEID";
    public static final String PAM_WFSUBMITUSERID = "PAM_WFSUBMITUSERID";
    public static final String PAM_WFSTARTTYPE = "PAM_WFSTARTTYPE";
    public static final String PAM_DATASOURCEIDS = "PAM_DATASOURCEIDS";
    public static final String PAM_WFSUBMITTIP = "PAM_WFSUBMITTIP";
    public static final String PAM_WFSQLID = "PAM_WFSQLID";
    public static final String PAM_WFCLOSEUI = "PAM_WFCLOSEUI";
    public static final String PAM_WFINSTANCEID = "PAM_WFINSTANCEID";
    public static final String PAM_WFTASKID = "PAM_WFTASKID";
    public static final String PAM_WFSTARTFLOWACTION = "PAM_WFSTARTFLOWACTION";        //流程启动动作
    public static final String PAM_WFNEXTNODEID = "PAM_WFNEXTNODEID";
    public static final String PAM_WFNEXTGROUPID = "PAM_WFNEXTGROUPID";
}
