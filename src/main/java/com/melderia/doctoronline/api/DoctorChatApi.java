/*
 * Holds the server's base address and the relative paths of its endpoints. Each path is meant to
 * be appended to API. Paths ending in "?" expect query parameters to follow directly, while those
 * without it, such as DISEASE_LIST or BANNER_LIST, are used as they stand. Both addresses are
 * computed once, when the class is first loaded.
 */
package com.melderia.doctoronline.api;

public class DoctorChatApi {
    /**
     * Read from the system property doctoronline.api, falling back to the built-in address. It
     * must end with "/" because no path below starts with one. It must also contain "//" followed
     * later by another "/"; otherwise the inner indexOf for IMG_API returns -1, substring throws,
     * and loading the class fails.
     */
    public static final String API = System.getProperty("doctoronline.api", "http://203.0.113.10:8080/yizaixian/");
    /**
     * API's scheme, host and port. Has no trailing slash, so any image path appended to it must
     * start with "/".
     */
    public static final String IMG_API =API.substring(0, API.indexOf("/", API.indexOf("//") + 2));

    /**
     * Like every "?" constant, the caller appends name=value pairs straight after the question
     * mark, so API + SEARCH_KEYWORD + parameters forms one request address.
     */
    public static final String SEARCH_KEYWORD = "search/api/getKeyword.do?";

    public static final String USERID_LOGIN = "user/api/UseridLogin.do?";

    public static final String OTHER_LOGIN = "user/api/openidLogin.do?";

    public static final String PASSWORD_LOGIN = "user/api/loginPassword.do?";

    public static final String PROVE = "user/api/prove.do?";

    public static final String LOGIN = "user/api/RegistLogin.do?";

    public static final String DISEASE_LIST ="disease/api/getDisease.do";

    public static final String DISSEASE_DETAIL="disease/api/getDiseaseInfo.do?";

    public static final String DISEASE_SEARCH="disease/api/DiseaseSearch.do?";

    public static final String SEND_DISEASE = "disease/api/saveDisease.do?";

    public static final String SAID_LIST="said/api/getSaidList.do";

    public static final String SAID_DETAIL ="said/api/getSaidInfo.do?";

    public static final String COMMENT = "comment/api/saveComment.do?";

    public static final String COMMENT_LIST = "comment/api/getComment.do?";

    public static final String COLLECTION = "collection/api/saveCollection.do?";

    /**
     * Differs from DEL_COLLECTION only in the capital D of its last segment, so the two constants
     * are distinct request paths.
     */
    public static final String DELCOLLECTION = "collection/api/delCollection.do?";

    public static final String COLLECTION_LIST = "collection/api/getCollectionList.do?";

    public static final String KNOWLEDGE_LIST = "knowledge/api/getKnowledgeList.do";

    public static final String KNOWLEDGE_DETAIL = "knowledge/api/getKnowledgeInfo.do?";

    public static final String SAID_SEARCH="said/api/SaidSearch.do?";

    public static final String KNOWLEDGE_SEARCH = "knowledge/api/KnowledgeSearch.do?";

    public static final String KNOWLEDGE_DOWN = "knowledge/api/Download.do?";
    public static final String KNOWLEDGE_PLAY ="knowledge/api/Play.do?";

    public static final String BANNER_LIST = "banner/api/getBannerList.do";

    public static final String ACTIVITY_LIST = "activity/api/getActivityList.do";
    public static final String ACTIVITY_DETAIL ="activity/api/getActivityInfo.do?";

    public static final String SEND_SAID ="said/api/saveSaid.do?";
    public static final String FEEDBACK = "feedback/api/saveFeedback.do?";

    public static final String UPDATE_INFORMATION = "user/api/updateInformation.do?";

    public static final String QUERY_COLLECTION ="collection/api/queryByCollection.do?";

    public static final String UPDATE_PHONE="user/api/updatePhone.do?";

    public static final String READ = "information/api/read.do?";

    public static final String READSIZE = "information/api/getReadSize.do?";

    public static final String DELINFORMATION = "information/api/delInformation.do?";

    public static final String GETDELINFORMATION = "information/api/getInformationlist.do?";

    public static final String UPDATE_PASSWORD="user/api/updatePassword.do?";

    /**
     * Case matters in these paths: this one and DELCOLLECTION are not interchangeable strings.
     */
    public static final String DEL_COLLECTION = "collection/api/DelCollection.do?";

    public static final String ACTIVITY_SEARCH="activity/api/ActivitySearch.do?";

    public static final String MYREPLY="comment/api/getMyReply.do?";

    public static final String REPLYME="comment/api/getReply.do?";

    public static final String MYSEND="message/api/getMessage.do?";

    public static final String DELMESSAGE="message/api/delMessage.do?";

    public static final String SAVEIMAGE="image/api/saveImage.do?";

    /** Asks the server to text a verification code to a phone; param phone. */
    public static final String GET_CODE = "user/api/getCode.do?";
}
