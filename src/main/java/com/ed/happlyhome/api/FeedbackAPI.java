/*
 * Builds request parameters for the FAQ list, the problem-type lookup and feedback submission,
 * then passes each with its service URL and the caller's Handler to the inherited httpCallback.
 * Only getFAQList lets the caller choose the cancelable flag; the other two always pass true.
 */
package com.ed.happlyhome.api;

import android.app.Activity;
import android.os.Handler;

import com.ed.happlyhome.application.GlobalApplication;
import com.ed.happlyhome.config.GlobalConfig;

import java.util.HashMap;

/**
 * 意见反馈相关接口
 */
public class FeedbackAPI extends BaseAPI{
    /**
     * 常见问题列表
     * @param activity
     * @param pageNum
     * @param pageSize
     * @param handler
     */
    public static void getFAQList(Activity activity, int pageNum, int pageSize, final Handler handler, boolean cancelable){
        String httpUrl= GlobalConfig.getServiceUrl("faqList");
        HashMap<String,Object> params=new HashMap<>();
        // The uid is read from the global application's user, so a signed-in user must exist; the
        // uid and page numbers are sent as strings.
        params.put("uid",GlobalApplication.getInstance().user.getUid()+"");
        params.put("pageNum",pageNum+"");
        params.put("pageSize",pageSize+"");
        httpCallback(activity,handler,httpUrl,params,cancelable);
    }

    public static void getProblemType(Activity activity,final Handler handler){
        String httpUrl = GlobalConfig.getServiceUrl("problemType");
        // This endpoint takes no parameters, so null is passed instead of a map.
        httpCallback(activity,handler,httpUrl,null,true);
    }

    /**
     * 遇到问题/意见反馈
     * @param activity
     * @param ptid
     * @param descripe
     * @param name
     * @param handler
     */
    public static void addProblemFeedbak(Activity activity, int ptid ,String descripe, String name, final Handler handler){
        String httpUrl= GlobalConfig.getServiceUrl("faqAdd");
        HashMap<String,Object> params=new HashMap<>();
        params.put("uid",GlobalApplication.getInstance().user.getUid()+"");
        params.put("ptid",ptid+"");
        params.put("context",descripe);
        params.put("note",name);
        httpCallback(activity,handler,httpUrl,params,true);
    }
}
