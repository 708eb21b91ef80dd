/*
 * Holds the server endpoint URLs the app calls, each built once at class initialization by
 * appending a script path and an act query value to HEADER. Account, address, collection and VIP
 * actions mostly go to app/user.php, while goods, cart, brand search, order and home data go to
 * scripts under api/. The act value alone selects the server action within a script. Every field
 * except HEADER is public, static and non-final, so any code may reassign one, and every later
 * reader sees the new value.
 */
package com.branenex.globaldadapro.globaldadapro.utils;

public class NetworkConnectionsUtils {


    /**
     * Read once from the server.url system property, with a built-in default; since it is static
     * final and set at class load, changing the property afterwards has no effect. It ends with a
     * slash, so each path below is appended without one.
     */
    public static final String HEADER = System.getProperty("server.url", "http://203.0.113.10:80/");


    public static String appUpdate = HEADER + "app/user.php?act=getVersionInfo";


    /**
     * This version endpoint is on api/index.php while appUpdate is on app/user.php, so the two
     * must be moved separately if the server layout changes.
     */
    public static String appOneUpdata = HEADER + "api/index.php?act=updateVersion";


    /**
     * All goods reads, such as details, reviews, recommendations and shipping fees, share
     * api/goods.php and differ only by act.
     */
    public static String getGoodsImg= HEADER +"api/goods.php?act=mark_img";


    //************登录注册相关**************************
    public static String getYanzhengma = HEADER +"app/user.php?act=getMobileCode"; //获取手机验证码
    /**
     * This URL is the same one held by yanzhengma further down; editing one field leaves the other
     * unchanged.
     */
    public static String getEmailYanzhengma = HEADER + "app/user.php?act=sendEmailCode"; //获取邮箱验证码
    public static String getforYanzhengma = HEADER + "app/user.php?act=forgetPwdSendCode"; //忘记密码获取验证码

    /**
     * checkMobileCode and shoujixia hold identical URLs, as do checkEmailCode and xiayibu.
     */
    public static String checkMobileCode = HEADER + "app/user.php?act=checkMobileCode";  //手机验证

    public static String checkEmailCode = HEADER + "app/user.php?act=checkEmailCode";  //邮箱验证

    public static String  register = HEADER + "app/user.php?act=act_register"; //开始注册

    public static String  login = HEADER + "app/user.php?act=act_login"; //登录

    public static String  realname = HEADER +  "app/user.php?act=checkRealName"; //实名验证

    public static String updataPwd = HEADER + "app/user.php?act=forgetPassword"; //更新密码

    //*************收藏相关***********************

    public static String collectionGoods = HEADER + "app/user.php?act=collectGoods";  //收藏商品

    /**
     * cancleCollectionGoods and delCollectionGoods both resolve to the cancelCollect action, so
     * both kinds of removal reach one server action.
     */
    public static String cancleCollectionGoods = HEADER + "app/user.php?act=cancelCollect";  //取消收藏商品

    public static String getCollectionGoods = HEADER + "app/user.php?act=getCollectGoods";  //获取收藏商品列表

    public static String delCollectionGoods = HEADER + "app/user.php?act=cancelCollect";  //删除收藏


    //************订单评价相关***********************

    public static String getOrderGoodsInfo = HEADER +  "app/user.php?act=reviewGoods";  //获取待评价订单商品

    public static String sendOrderEvluationInfo = HEADER + "app/user.php?act= reviewGoodsSubmit";  //提交订单商品评价



    //************搜索相关；************************

    public static String getbrand = HEADER + "api/brand.php?act=brand";  // 获取品牌大类 获取热门搜索

    /**
     * Every search endpoint is on api/brand.php; brand lists, suggestions, history deletion,
     * results and paging differ only in act.
     */
    public static String hotSearch =  HEADER +"api/brand.php?act=search";  //获取默认或历史推荐

    public static String mohuSearch = HEADER +"api/brand.php?act=brand_category";  //获取大类商品数量

    public static String mohuNumSearch = HEADER +"api/brand.php?act=keywords";  //根据关键字获取品牌

    public static String delhistorySearch = HEADER +  "api/brand.php?act=del"; //删除单个历史记录

    public static String delHistory = HEADER  +  "api/brand.php?act=delAll"; //清空历史记录

    public static String searchResult = HEADER  +  "api/brand.php?act=keywords_sure"; //搜索结果

    /**
     * Paging uses its own act, separate from the first result page fetched through searchResult.
     */
    public static String searchFenye = HEADER  +  "api/brand.php?act=goods_page"; //搜索结果分页查询

    public static String nogetsearchmohu = HEADER + "api/brand.php?act=getSearchGoods";  //获取所有mohu 商品数据


    //************ 首页相关****************************

    public static String homeForWeb = HEADER  + "api/index.php?act=new_index";  //首页轮播图

    /**
     * Home content comes from api/index.php, which also serves category, notice, start-up image
     * and promotion data further down.
     */
    public static String homeTopData = HEADER  + "api/index.php?act=top_nav";  //首页资讯接口 轮播图下方提示滚动消息接口

    public static String guessLike = HEADER  + "api/index.php?act=guess_like";  //猜你喜欢

    public static String goodsDetails = HEADER + "api/goods.php?act=get_goods";  //商品详情

    public static String categoryRecommendList = HEADER + "api/goods.php?act=categoryRecommendList ";  //商品详情推荐

    //************订单管理相关****************************

    public static String orderManage = HEADER +  "app/user.php?act=getUserOrderInfo";  //订单管理

    /**
     * orderManage uses an app/user.php action while newOrderManage uses api/order.php; the two
     * fields coexist and are independent.
     */
    public static String newOrderManage = HEADER + "api/order.php?act=orderList";  //新订单管理

    //************结算都结算相关****************************

    public static String addShopCar =  HEADER + "api/cart.php?act=add_goods"; //立即购买加入购物车

    /**
     * Buying at once goes through the cart script's add_goods act, while confirming, creating and
     * showing orders use api/order.php.
     */
    public static String settlementData = HEADER  + "api/order.php?act=confirmOrder";  //结算页面

    public static String orderConfirm = HEADER + "api/order.php?act=orderConfirm";  //订单确认接口

    public static String createOrder = HEADER + "api/order.php?act=addOrderAndPay";  //生成订单

    public static String orderDetails = HEADER  + "app/user.php?act= getUserOrderDetail";  //获取订单信息

    public static String newOrderDetails = HEADER  + "api/order.php?act=orderDetail";  //获取订单信息 新接口

    //*************分类订单**************************

    public static String classfiyDataOne = HEADER + "api/index.php?act=get_category";  //获取分类 一次获取

    /**
     * Both category endpoints share api/index.php with the home data.
     */
    public static String classfiyDataTwo = HEADER +  "api/index.php?act=getall";  //进入分类获取图片，名称，等数据


    public static String getMessageData = HEADER + "api/index.php?act=notice";  //获取信息管理

    public static String getOrderInfo = HEADER + "api/order.php?act=show_order";  //确认订单页面

    public static String getGoodsPingjia = HEADER + "api/goods.php?act=review_list";  //获取商品评价

    public static String orderCaoZuo = HEADER + "app/user.php?act= cancelOrder";  //订单 取消订单和删除订单

    public static String ordersure = HEADER + "app/user.php?act=confirmReceipt";  //订单确认

    public static String getkilltime = HEADER + "app/user.php?act=querySeckillGoods"; //获取秒杀时间段

    public static String getScreenData = HEADER + "api/brand.php?act=screen";  //获取筛选信息


    //***支付***
    public static String payDeposit = HEADER + "app/user.php?act=payDeposit"; //支付定金

    /**
     * Deposit actions are on app/user.php, while order payment and its callback are on
     * api/order.php.
     */
    public static String noPayDeposit = HEADER + "app/user.php?act=noPayDeposit"; //不支付定付

    public static String orderPay = HEADER + "api/order.php?act=payment"; //缴纳费用

    public static String isPaysuccess = HEADER + "api/order.php?act=callback";  //支付回调接口

    //****收货人信息******
    public static String getAddressList = HEADER + "app/user.php?act=address_list";  //获取收货人信息

    //**购物车相关****//
    public static String reduce = HEADER + "api/cart.php?act=change_num";  //修改数量

    /**
     * Quantity changes and cart reads share api/cart.php with the add, delete, collect and
     * out-of-stock acts.
     */
    public static String getCart = HEADER + "api/cart.php?act=get_cart";   //详情

    //*************地址相关*****************
    public static String tianjia = HEADER + "app/user.php?act=addUserAddress";  //添加地址
    /**
     * Address add, edit, delete and set-default all go to app/user.php.
     */
    public static String bianji = HEADER + "app/user.php?act=editUserAddress";  //编辑地址

    public static String shanchu = HEADER + "app/user.php?act=deleteAddress";  //删除地址

    //***************用户信息编辑************************

    public static String ziliao = HEADER + "user.php?act=profile&user_id=3";  //获取资料

    public static String xiugai = HEADER + "user.php?act=act_edit_profile";

    public static String geren = HEADER + "app/user.php?act=getUserInfo";  // 个人信息

    /**
     * geren and anquan hold the same getUserInfo URL, yet each field can be repointed on its own.
     */
    public static String anquan = HEADER + "app/user.php?act=getUserInfo";  //安全

    public static String xinbie = HEADER + "app/user.php?act=modifyUserMsg";  //修改性别

    public static String bangding = HEADER + "app/user.php?act= bingdinNewEmail";  //邮箱绑定

    public static String shoujique = HEADER + "app/user.php?act=bindingNewMobile";  //绑定手机

    public static String xiugaini = HEADER + "app/user.php?act=modifyUserName";  //修改昵称

    /**
     * xiayibu, yanzhengma, shouji and shoujixia repeat the URLs of checkEmailCode,
     * getEmailYanzhengma, getYanzhengma and checkMobileCode.
     */
    public static String xiayibu = HEADER + "app/user.php?act=checkEmailCode";  //邮箱下一步

    public static String yanzhengma = HEADER +  "app/user.php?act=sendEmailCode";  //获取邮箱验证码

    public static String shouji = HEADER + "app/user.php?act=getMobileCode";  //获取手机验证码

    public static String shoujixia = HEADER + "app/user.php?act=checkMobileCode";  //手机下一步

    public static String mima = HEADER + "app/user.php?act=resetPassword";  //登录密码，支付密码

    public static String moren  = HEADER + "app/user.php?act=default";  //设置默认地址

    public static String wuliu = HEADER + "app/user.php?act=getShipInfo";  //获取物流信息

    public static String getVipMonthData = HEADER + "app/user.php?act=getUserDayPrice";  //获取vip价格 按天缴纳
    public static String getVipYearData = HEADER + "app/user.php?act=getUserMonthPrice";  //获取vip价格 按月缴纳

    public static String touxiang = HEADER + "app/user.php?act=uploadHeadImg";  //修改头像

    public static String outStock  = HEADER + "api/cart.php?act=out_stock"; //缺货商品

    /**
     * Cart deletion and moving an item to the collection use the cart script, separate from
     * collectionGoods on app/user.php.
     */
    public static String shanchuan = HEADER + "api/cart.php?act=del_goods";
    public static String shoucahgn = HEADER + "api/cart.php?act=collection";
    public static String updateRate = HEADER + "api/order.php?act=change_ship";  //修改运费

    public static String shiming = HEADER + "app/user.php?act=getRealNameInfo";  //实名
    /**
     * Stock checks before purchase and the settle act both go to api/order.php.
     */
    public static String isHaveKu = HEADER + "api/order.php?act=stock";  //判断是否能立即购买

    public static String getsearchMohu  = HEADER + "api/brand.php?act=getBrandCatJson";  //自动联想第二个

    public static String search_record = HEADER + "api/brand.php?act=search_record";

    public static String getBlackFriday = HEADER +  "api/index.php?act=black_friday";  //黑色星期五  轮播图

    public static String getNewGoods = HEADER + "api/index.php?act=new_on_sale";  //new 商品

    public static String getstocknum = HEADER + "api/order.php?act=settle";



    //********vip 相关**************
    public static String vipPayInfo = HEADER + "app/user.php?act=getUserPayInfo";
    public static String isvipPaySuccess = HEADER + "app/user.php?act=queryPayResult";

    //***********新增**************

    public static String getNewOrBlackImg = HEADER + "api/index.php?act=new_black";   //获取new img

    public static String getAdvertisementImg = HEADER + "api/index.php?act=app_start_img";  //广告图

    public static String sendAdvice = HEADER + "app/user.php?act=advice";  //意见反馈

    public static String getMaterialLibrary = HEADER + "app/user.php?act=getGoodsNetFile"; //素材库

    public static String serviceGetUserInfo = HEADER + "api/index.php?act=user_info"; //客服按钮

    /**
     * Reviewed goods, review submission, review lists and likes all use api/goods.php.
     */
    public static String evaluatedGoods = HEADER + "api/goods.php?act=orderGoods"; //已评价商品

    public static String evaluateGood  = HEADER + "api/goods.php?act=goodsReview";  //商品评价

    public static String evaluateList = HEADER + "api/goods.php?act=reviewList"; //已评价列表

    public static String thumbUp = HEADER + "api/goods.php?act=thumbUp"; //点赞


    public static String recommendList = HEADER + "api/goods.php?act=recommendList";

    public static String getYunInfo = HEADER + "api/goods.php?act=shipFeeInfo";

    public static String getPayImg = HEADER + "api/goods.php?act=middleCustom";

    public static String randGoods = HEADER + "api/goods.php?act=randGoods";


    /**
     * The Alipay result query is on api/order.php, while the Alipay info request below is on
     * app/user.php.
     */
    public static String searchAlipayResult = HEADER + "api/order.php?act=alipayCallback";
    public static String getAlipayInfo = HEADER + "app/user.php?act=alipay";


}
