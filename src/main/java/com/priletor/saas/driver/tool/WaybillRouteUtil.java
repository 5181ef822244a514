/*
 * Builds a comma-separated waybillNo:transStatus list of only the waybills that are transferring.
 */
package com.priletor.saas.driver.tool;

import com.elianshang.tools.Logger;
import com.priletor.saas.driver.bean.Waybill;

import java.util.List;

public class WaybillRouteUtil {


    public static String routeCode;
    public static String routeName;
    public static int refreshInterval;

    public static String joinTransferStatus(List<Waybill> waybills){

        String status="";
        // A null or empty list returns "" without logging.
        if(waybills!=null && waybills.size()>0){
            StringBuilder builder=new StringBuilder();

            for(Waybill waybill:waybills){
                // 格式: 运单号:状态,运单号:状态
                if(waybill.isTransfering()){
                    builder.append(waybill.getWaybillNo()).append(":").append(waybill.getTransStatus()).append(",");
                }
            }

            status=builder.toString();
            try {
                // Drops the trailing comma, so "A1:2,B2:3," becomes "A1:2,B2:3". If no waybill is
                // transferring, the builder is empty and substring throws. The exception is
                // logged, and status stays "".
                status=status.substring(0,status.length()-1);
            }catch (Exception e){
                e.printStackTrace();
            }

            Logger.log("zhjh", "刷新线路:"+status);
        }
        return status;
    }
}
