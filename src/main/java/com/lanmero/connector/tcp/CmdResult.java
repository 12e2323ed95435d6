/*
 * Wraps the list of strings returned by a command; the constructor starts it as an empty list.
 */
package com.lanmero.connector.tcp;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：Get、 Describe命令指令返回的数据
 */
public class CmdResult {
    //函数调用返回的数据
    private List<String> mVectData;

    public CmdResult(){
        mVectData= new ArrayList<>();
    }

    public List<String> getmVectData() {
        return mVectData;
    }

    public void setmVectData(List<String> mVectData) {
        this.mVectData = mVectData;
    }

    /**
     * An index past the end gives ""; a negative index still reaches List.get and throws, and a
     * null Integer throws on unboxing.
     */
    public String getItemByIndex(Integer index){
        if(index<mVectData.size()){
            return mVectData.get(index);
        }
        else
            return "";
    }
}
