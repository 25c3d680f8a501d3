/*
 * Holds integer order-status codes as public constants; QUE_DING and XIA_DAN share the value 0, so
 * a status of 0 cannot tell them apart.
 */
package com.dalnonix.administrator.supai2.bean;

/**
 * 订单状态
 */

public class DingDanStatu {
    public static final int QUE_DING = 0;
    public static final int DONE_DAN = 2;	        //取消订单或订单完成
    public static final int PAI_DAN = 1;            //待派单
    public static final int YI_JIA = 5;             //已接单
    public static final int WEI_XIU_ZHONG = 6;  	//维修中
    public static final int TUI_DAN = 4;  	//退单
    public static final int XIA_DAN = 0;  	//下单
}
