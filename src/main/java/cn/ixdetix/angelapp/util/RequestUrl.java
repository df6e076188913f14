/*
 * Holds the server base address and the relative paths of its endpoints as string constants. A
 * full request address is the base plus one path, so URL + Login gives the base followed by
 * "/base/login.html". Paths under /base/ and /courier/ are grouped by the server's own prefixes.
 */
package cn.ixdetix.angelapp.util;

/**
 * UpdataSoftware already carries a query string, so any extra parameters must be added with "&"
 * rather than "?".
 */
public class RequestUrl {
    /**
     * 网络存取地址
     */
    public static final String
    URL = "https://api.shop.example/app",
            Login = "/base/login.html",             //登录
            UpdataSoftware = "/base/update_software.html?system=android",         //检查软件更新
            SetPayPass = "/base/set_pay_password.html",         //设置支付密码
            AlterPayPassword = "/base/alter_pay_password.html",  //修改支付密码
            WithdrawDeposits = "/base/withdraw_deposits.html",   //提现
            Auth = "/courier/auth.html",    //认证
            QueryAddressByCoordinate = "/base/query_address_by_coordinate.html",    //根据经纬度换地址
            GetNearbySendExpressInfo = "/courier/get_nearby_send_express_info.html",    //追取周围送货信息
            QueryCabinetByCode = "/base/query_cabinet_by_code.html",    //通过货柜码获取货柜信息
            OpenBox = "/base/open_box.html",    //开箱
            QueryEmptyBoxes = "/base/query_empty_boxes.html",   //查询空箱
            SendPices = "/courier/send_pieces.html",     //快递投送
            CheckWaybill = "/courier/check_waybill.html",    //查询运单
            GetExpressCompany = "/base/query_express_list.html",
            CourierSendExpress = "/courier/courier_send_express.html",
            RejectExpress = "/courier/reject_express.html",
            SelectReferrerStore = "/courier/select_referrer_store_count.html",
            QuerySendExpressDetail = "/courier/query_send_express_detail.html";        //查询送货快递

}
