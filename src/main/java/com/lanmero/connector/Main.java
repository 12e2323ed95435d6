/*
 * Reads commands from standard input and forwards them to a shared AtkClientTools client, printing
 * every callback event to the console. main builds one callback object and starts a reader thread,
 * then returns. The thread splits each line into calls separated by ';'. It parses up to three
 * comma-separated arguments into a CommandData and picks a client method by keyword. The host and
 * port set by atkOpen are kept and reused by later atkConnect, atkExecuteCommand and atkClose
 * calls.
 */
package com.lanmero.connector;

import com.lanmero.connector.tcp.AtkClientTools;
import com.lanmero.connector.tcp.CmdResult;
import com.lanmero.connector.tcp.CommandData;
import com.lanmero.connector.tcp.IClientCallBack;
import com.lanmero.connector.util.StringUtils;

import java.util.Scanner;

public class Main {

    public static void main(String[] args) {
        String[] ip = {"127.0.0.1"};
        int[] port = {6655};
        AtkClientTools helper=AtkClientTools.getInstance(false);
        // Each handler only reports to the console; no handler retries or changes the connection.
        IClientCallBack callBack=new IClientCallBack(){
            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                System.out.println("连接异常");
            }
            @Override
            public void onConnected(String address, int port) {
                System.out.println("开始等待指令输入");
            }
            @Override
            public void onReceived(String address, int port,String result,String gStrCommand){
                // An "ACK" reply is not printed, but it still sets the shared static commandFlag
                // below, as every reply does.
                if(!"ACK".equals(result))
                    System.out.println(result);
                AtkClientTools.commandFlag = true;
            }
            @Override
            public void onReceivedEx(String address, int port, CmdResult result, int nReturn, String gStrCommand) {
                System.out.println("Client-Sent: onReceivedEx:gStrCommand"+gStrCommand+"#data_size:"+result.getmVectData().size() );

                if(result.getmVectData().size()>0){
                    for (String item:result.getmVectData()){
                        System.out.println(item);
                    }
                }
            }
            @Override
            public void onSent(String address, int port, byte[] data) {
                System.out.println("Client-Sent: success");
            }
        };

        // main returns right after start(); this non-daemon thread keeps the JVM running until
        // standard input ends.
        new Thread(new Runnable() {
            @Override
            public void run() {
                System.out.println("开始等待连接指令输入");
                Scanner scanner=new Scanner(System.in);
                while (scanner.hasNextLine()){
                    String sourceContent=scanner.nextLine();
                    try {
                        if(StringUtils.isNotEmpty(sourceContent)) {
                            // Segments run in order; an exception in one segment skips the rest of
                            // that line, but later lines are still read.
                            String[] sourceContentArray = sourceContent.split(";");
                            for (int i = 0; i < sourceContentArray.length; i++) {
                                // A CommandData per segment, so none keeps an earlier one's fields.
                                CommandData data=new CommandData();
                                String item = sourceContentArray[i];
                                String leftStr=item.substring(item.indexOf(("'"))+1,item.lastIndexOf(")"));
                                leftStr=leftStr.replaceAll("\'","");
                                // Arguments past the third are ignored; missing ones leave the
                                // matching CommandData field null.
                                String[] sArray=leftStr.split(",");
                                if(sArray.length>0){
                                    data.setStrCommand(sArray[0].trim());
                                }
                                if(sArray.length>1){
                                    data.setStrObjPath(sArray[1].trim());
                                }
                                if(sArray.length>2){
                                    data.setStrCMDParam(sArray[2].trim());
                                }

                                // Each segment is dispatched by the keyword it holds.
                                if (item.contains("atkOpen")){
                                    // For atkOpen the first argument is the host and the second
                                    // the port. A non-numeric port throws before either is kept.
                                    port[0] = Integer.valueOf(data.getStrObjPath());
                                    ip[0] =data.getStrCommand();
                                    helper.atkOpen(data.getStrCommand(),Integer.valueOf(data.getStrObjPath()),callBack);
                                }
                                // These are separate ifs, so a segment containing several keywords
                                // runs each matching call in this order, and a segment with none
                                // does nothing.
                                if (item.contains("atkConnect")){
                                    helper.atkConnect(ip[0], port[0],data,false);
                                }
                                if (item.contains("atkExecuteCommand")){
                                    helper.atkExecuteCommand(ip[0], port[0],data,false);
                                }
                                if (item.contains("atkClose")){
                                    helper.atkClose(ip[0], port[0]);
                                }
                            }
                        }
                    }catch (Exception ex){
                        // Printing and carrying on keeps one bad line from ending the input loop.
                        ex.printStackTrace();
                    }

                }
            }
        }).start();
    }

}
