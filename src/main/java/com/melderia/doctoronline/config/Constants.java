/*
 * Gathers the app's shared constants in one class that cannot be instantiated: numeric post
 * categories, a GET/POST switch, string keys for request parameters and JSON fields, and request
 * codes. All of them are compile-time constants, so the compiler inlines each value into the code
 * that uses it, and changing a value means recompiling the code that uses it as well. Many keys
 * spell the same text as a bean field, such as "diseasehistory" for the diseasehistory field of
 * Send.
 */
package com.melderia.doctoronline.config;

/**
 * Declared final so it can't be subclassed; together with the private constructor, this makes the
 * class only a holder of statics.
 */
public final class Constants {
    //私有化构造函数，防止其他地方通过new方式生成此对象
    private Constants() {
    }

    /**
     * Values 1 and 2 are the two values that Send.type documents; 3 and 4 have no counterpart
     * among the fields of the shown beans.
     */
    public static final int TYPE_DISEASE = 1;//疾病类型
    public static final int TYPE_SOME = 2;//动态类型
    public static final int TYPE_KNOWLEDGE = 3;//健康知识
    public static final int TYPE_ACTIVITY = 4;//活动

    //Get _ Post 类型
    public static final int GET = 0;  //Get方式
    /**
     * GET and POST form a range separate from the category values, so the two sets must not be
     * mixed, even though POST and TYPE_DISEASE are both 1.
     */
    public static final int POST = 1;  //Post方式

    //参数常量
    public static final String TYPE = "type";  //类型
    /**
     * A user-id key whose text differs from the userid field name used in the beans.
     */
    public static final String PUESER_ID = "puserid";
    public static final String RESULT = "result";  //接口返回结果
    public static final String ACTIVITYID = "activityid";  //活动ID
    public static final String BANNER = "banner";
    public static final String CODE = "code";
    public static final String COLLECTIONJSON = "collectionjson";  //收藏JSON
    public static final String COMMENT = "comment";  //评论
    public static final String CONTENT = "content";  //内容
    public static final String DATA = "data";  //Json中数数据
    public static final String DISCUSS = "discuss";  //建议的具体内容
    public static final String DISEASE = "disease";  //疾病资料
    public static final String ERROR = "error";  //json返回的错误
    public static final String KNOWLEDGE = "knowledge";  //健康知识
    public static final String USER = "user";  //用户
    public static final String IMAGE = "image";  //图片
    public static final String JSON_STRING_STATE = "state";//Json中网络链接状态
    public static final String JSON_STRING_NEW = "new";
    public static final String MESSAGEJSON = "messagejson";  //消息JSON
    public static final String NAME = "name";  //名字
    public static final String OPENID = "openid";
    public static final String PAPER = "paper";  //论文
    public static final String PASSWORD = "password";  //密码
    public static final String PHONE = "phone";  //电话号码
    public static final String PAGESIZE = "pageSize";  //每页数量
    public static final String PAGENUMBER = "pageNumber";  //页码
    public static final String REPORT = "report";  //诊断报告
    public static final String REPORTIMAGE = "reportimage";  //诊断报告图片
    public static final String SAID = "said";  //说说集合
    public static final String SAIDID = "saidid";  //说说ID
    public static final String SEX = "sex";  //用户性别
    public static final String TREATMENT = "treatment";  //诊治
    public static final String TYPEID = "typeid";  //类型ID
    public static final String WORKING_TIME = "workingtime";  //工作时间
    public static final String HOSPITAL = "hospital";  //医院
    public static final String DEPARTMENTID = "departmentid";  //科室ID
    public static final String CERTIFICATE = "certificate";  //医生认证照片ID
    public static final String APPELLATIONID = "appellationid";  //职称ID
    public static final String AWARD = "award";  //奖励
    public static final String JSON_STRING_URL = "url";  //链接

    public static final String KNOWLEDGEID = "knowledgeid";  //健康知识ID
    public static final String DISEASEID = "diseaseid";  //疾病ID
    public static final String DEPARTMENT_PHONE = "departmentphone";  //科室电话号码
    public static final String NOPHONE = "nophone";
    /**
     * Its value is "specialty", which matches the specialty field of UserInfo; callers must use
     * the constant name exactly as declared.
     */
    public static final String SPRCIALTY = "specialty";  //擅长
    public static final String DISEASEHISTORY = "diseasehistory";  //病情描述

    //Activity请求常量
    public static final int GOOD_CODE = 1001;  //用户点赞请求代码
    /**
     * The request codes run from 1001 to 1006 and then jump to 1010 for login; each must stay
     * distinct so that the requests can be told apart.
     */
    public static final int PUBLISH_CODE = 1002;  //用户发布说说请求代码
    public static final int WHICH_CODE = 1003;  //用户选择请求代码
    public static final int DEPARTMENT_CODE = 1004;  //用户选择科室请求代码
    public static final int POSITION_CODE = 1005;  //用户选择职位请求代码
    public static final int WORK_CODE = 1006;  //用户选择工作请求代码
    public static final int LOGIN_CODE = 1010;  //用户登录请求代码
    /**
     * This is a String key, although it sits among the int request codes.
     */
    public static final String TITLE = "title";  //标题
}
