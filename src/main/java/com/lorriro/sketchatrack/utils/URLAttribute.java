/*
 * Holds one query parameter and renders it as name=value or name[]=value, URL-encoding both parts
 * unless encoding is turned off. The two-argument constructor encodes and is not an array.
 * HttpRequest.appendQueryStrings joins these strings with '&'.
 */
package com.lorriro.sketchatrack.utils;

import java.net.URLEncoder;

public class URLAttribute
{

    private final String mAttribute;
    private final String mValue;
    private final boolean mIsArray;
    private final boolean mEncode;

    public URLAttribute(String attribute, String value){
        this.mAttribute = attribute;
        this.mValue = value;
        this.mIsArray = false;
        this.mEncode = true;
    }
    public URLAttribute(String attribute, String value, boolean encode){
        this.mAttribute = attribute;
        this.mValue = value;
        this.mIsArray = false;
        this.mEncode = encode;
    }

    public URLAttribute(String attribute, String value, boolean encode, boolean isArray){
        this.mAttribute = attribute;
        this.mValue = value;
        this.mIsArray = isArray;
        this.mEncode = encode;
    }

    public String getQueryString()
    {
        if (mIsArray)
        {
            if (mEncode)
            {
                // The brackets are added after encoding, so they stay literal: attribute "ids"
                // with value "a b" gives ids[]=a+b.
                return URLEncoder.encode(mAttribute) + "[]=" + URLEncoder.encode(mValue);
            }
            else
            {
                // Without encoding, the value is used as given, so an '&' or '=' in it changes how
                // the query splits.
                return this.mAttribute + "[]=" + this.mValue;
            }
        }
        else
        {
            if (mEncode)
            {
                return URLEncoder.encode(mAttribute) + "=" + URLEncoder.encode(mValue);
            }
            else
            {
                return this.mAttribute + "=" + this.mValue;
            }
        }
    }

    /**
     * Uses the same encode flag as getQueryString but ignores the array flag, so no [] suffix is
     * added.
     */
    public String getName(){
        if (mEncode){
            return URLEncoder.encode(mAttribute);
        }else{
            return this.mAttribute;
        }
    }

    public String getValue(){
        if (mEncode){
            return URLEncoder.encode(mValue);
        }else{
            return this.mValue;
        }
    }

}
