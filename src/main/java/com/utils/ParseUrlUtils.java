package com.utils;

import android.text.TextUtils;

import java.util.HashMap;

public class ParseUrlUtils {

    /**
     * 传递format：aaa://www.google/cc?a=1&b=2&c=3
     */

    public static HashMap<String ,String> parser(String url){

        HashMap<String,String>map=new HashMap<>();

        if(  !TextUtils.isEmpty(url)    ){
            String []arry;
            String content;
            if(url.contains("?")){
                // -1 keeps the empty text after a trailing '?'.
                arry=url.split("\\?", -1);
                url=arry[0];
                content=arry[1];
            }
            else{
                // Without a '?', the whole string is parsed as parameters too, so "a=1" yields URL
                // "a=1" and a "1".
                content=url;
            }
            map.put("URL", url );

            if(content.contains("&")){

                arry= content.split("&");
            }
            else{

                arry=new String[1];
                arry[0]=content;
            }

            for(String param: arry){

                if(param.contains("=")){
                    // split drops trailing empty parts, so "a=" stores an empty value, and "a=b=c"
                    // keeps only "b". For a repeated key the last one wins.
                    String[]key_value=param.split("=");
                    if(key_value.length==1){
                        map.put( key_value[0],"");
                    }
                    else {
                        map.put(key_value[0], key_value[1]);
                    }

                }
                else{
                    // Each item without '=' overwrites the previous one here, so a trailing '?'
                    // stores errorParam as empty.
                    map.put("errorParam",param);
                }
            }
        }

        return map;
    }
}
