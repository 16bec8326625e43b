/*
 * Maps integer API codes to request URLs and to Gson target types. SWHttpApi looks up the URL
 * before sending, and BaseApi's callback looks up the type to parse the response, so both maps
 * must use the same codes.
 */
package com.brasavel.http;

import android.util.SparseArray;

import com.google.gson.reflect.TypeToken;
import com.brasavel.been.LoginBean;
import com.brasavel.been.ReturnBean;
import com.brasavel.been.User;

import java.lang.reflect.Type;

public class ApiInt {

    /** 上传文件**/
    public static final int UploadFile = 1;
    /** 下载文件**/
    public static final int DownFile = 2;
    
    public static final int LOGIN = 1001;
    public static final int REGISTER = 1002;
    public static final int FEEDBACK = 3004;
    
    /**
     * Read once when the class loads from the account.server system property, falling back to the
     * default; later property changes do not reach the URLs.
     */
    private static final String SERVER = System.getProperty("account.server", "http://203.0.113.10:8066");
    private static SparseArray<String> mUrlMap = new SparseArray<String>();
    static{
    	mUrlMap.put(LOGIN, SERVER + "/omatex/api/member/login.json?");
    	mUrlMap.put(REGISTER, SERVER + "/omatex/api/member/regist.json?");
    	mUrlMap.put(FEEDBACK, SERVER + "/omatex/api/suggestion/addsuggest.json");
    }
    
    private static SparseArray<Type> mClassMap = new SparseArray<Type>();
    static{
    	mClassMap.put(LOGIN, new TypeToken<ReturnBean<User>>(){}.getType());
    	mClassMap.put(REGISTER, new TypeToken<ReturnBean<LoginBean>>(){}.getType());
    	mClassMap.put(FEEDBACK, new TypeToken<ReturnBean<String>>(){}.getType());
    }
    
    /**
     * Returns null for a code with no entry, such as UploadFile.
     */
    public static String getUrl(int apiInt){
    	return mUrlMap.get(apiInt);
    }
    
    /**
     * Returns null when no type is registered, which makes StringCallback deliver the raw response
     * string instead of a parsed object.
     */
    public static Type getApiType(int apiInt){
    	return mClassMap.get(apiInt);
    }
}
