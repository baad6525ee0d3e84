/*
 * Wraps the ride-order backend calls used by the presenter layer: creating, fetching, cancelling
 * and paying orders, and looking up drivers, driver locations, companies, businesses, prices and
 * running orders. Each method builds a service proxy from ApiManager against Config.HOST, passes
 * the response through HttpResultFunc2, runs the request on the RxJava io scheduler and delivers
 * results on the Android main thread. The only state is the Context, which only createOrder uses,
 * to read device identifiers. queryCompany also encrypts its arguments before sending.
 */
package com.quanora.zhuanche.mvp;

import android.content.Context;

import com.evterel.common.CommonService;
import com.evterel.common.entity.DriverLoc;
import com.evterel.common.entity.QuanoraBaseOrder;
import com.evterel.component.Config;
import com.evterel.component.entity.CompanyInfo;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HttpResultFunc2;
import com.evterel.component.utils.Base64Utils;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.utils.MacUtils;
import com.evterel.component.utils.MobileInfoUtil;
import com.evterel.component.utils.RsaUtils;
import com.quanora.zhuanche.ZhuancheService;
import com.quanora.zhuanche.entity.BudgetBean;
import com.quanora.zhuanche.entity.BusinessResult;
import com.quanora.zhuanche.entity.DriverInfo;
import com.quanora.zhuanche.entity.ZhuancheOrder;

import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ZhuancheModel implements ZhuancheContract.Model {

    /**
     * Held for the whole life of the model; only createOrder reads it, for network and device
     * lookups.
     */
    private Context context;

    public ZhuancheModel(Context context) {
        this.context = context;
    }

    @Override
    public Observable<Long> createOrder(long bookTime, double budgetFee, long businessId,
                       long companyId, long couponId, long modelId, long passengerId, String passengerName,
                       String orderAddress, String passengerPhone, boolean book) {
        // The address it returns is not stored or sent with the order.
        MobileInfoUtil.getLocalIpAddress(context);
        // MAC, IMEI and IMSI are read on the calling thread each time an order is created, before
        // any scheduler switch.
        String mac = MacUtils.getMobileMAC(context);
        String imei = MobileInfoUtil.getIMEI(context);
        String imsi = MobileInfoUtil.getIMSI(context);
        // Address, longitude and latitude come from three separate getLastLoc calls rather than
        // one shared result.
        String lastLoc = EmUtil.getLastLoc().address;
        double lng = EmUtil.getLastLoc().longitude;
        double lat = EmUtil.getLastLoc().latitude;
        // Besides the caller's values, the request carries two fixed literals, "passenger" and
        // "special", and the device and location values read above.
        return ApiManager.getInstance().createApi(Config.HOST, ZhuancheService.class)
                .createTaxiOrder(bookTime, budgetFee, businessId, "passenger", companyId,
                        couponId, modelId, passengerId, passengerName,
                        orderAddress, "special", passengerPhone, mac, imei, imsi,
                        lastLoc, lng, lat, book)
                .map(new HttpResultFunc2<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Emits the order for the given id once HttpResultFunc2 has processed the response.
     */
    @Override
    public Observable<ZhuancheOrder> getTaxiOrder(long orderId) {
        return ApiManager.getInstance().createApi(Config.HOST, ZhuancheService.class)
                .getTaxiOrder(orderId)
                .map(new HttpResultFunc2<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Every cancellation sends the same fixed reason text, so callers cannot supply their own
     * reason.
     */
    @Override
    public Observable<Object> cancelOrder(long orderId) {
        return ApiManager.getInstance().createApi(Config.HOST, ZhuancheService.class)
                .cancelOrder(orderId, "不想要了")
                .map(new HttpResultFunc2<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Driver details are fetched by id through the same request chain as the order calls.
     */
    @Override
    public Observable<DriverInfo> queryDriver(long driverId) {
        return ApiManager.getInstance().createApi(Config.HOST, ZhuancheService.class)
                .getDriverInfo(driverId)
                .map(new HttpResultFunc2<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Each query field is RSA-encrypted with the embedded public key and then Base64-encoded, so
     * coordinates and codes are sent only as ciphertext. If UTF-8 encoding or encryption
     * throws, this returns null instead of an Observable, so callers must check the result before
     * subscribing.
     */
    @Override
    public Observable<CompanyInfo> queryCompany(double lat, double lng, String adCode, String cityCode) {
        /**
         * 将参数转换成byte[]
         * 公钥加密后Base64编码
         */
        try {
            // Latitude is first turned into its decimal text, for example 31.2 becomes "31.2", and
            // only then into UTF-8 bytes for encryption.
            String lat2 = Base64Utils.encode(RsaUtils.encryptByPublicKey(String.valueOf(lat).getBytes("UTF-8"),
                    "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCCaYfJgPjUXWXoifblGGZSFPsP1JYe758iLuRYUNS06MyAwuM+nlM6lC5QbnCOkj5khslbcMvT0+MtoSpe+neGI+oEKU/p203ENqD+I2PxjfTu7AZc+C2Ccw48PlTNVqH/juyhg4Cch7eETPclCdR4XPqO5lI9voDgjvTR/FhJXwIDAQAB"));
            String lng2 = Base64Utils.encode(RsaUtils.encryptByPublicKey(String.valueOf(lng).getBytes("UTF-8"),
                    "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCCaYfJgPjUXWXoifblGGZSFPsP1JYe758iLuRYUNS06MyAwuM+nlM6lC5QbnCOkj5khslbcMvT0+MtoSpe+neGI+oEKU/p203ENqD+I2PxjfTu7AZc+C2Ccw48PlTNVqH/juyhg4Cch7eETPclCdR4XPqO5lI9voDgjvTR/FhJXwIDAQAB"));
            // String.valueOf turns a null adCode or cityCode into the text "null", which is then
            // encrypted and sent rather than failing here.
            String adCode2 = Base64Utils.encode(RsaUtils.encryptByPublicKey(String.valueOf(adCode).getBytes("UTF-8"),
                    "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCCaYfJgPjUXWXoifblGGZSFPsP1JYe758iLuRYUNS06MyAwuM+nlM6lC5QbnCOkj5khslbcMvT0+MtoSpe+neGI+oEKU/p203ENqD+I2PxjfTu7AZc+C2Ccw48PlTNVqH/juyhg4Cch7eETPclCdR4XPqO5lI9voDgjvTR/FhJXwIDAQAB"));
            String cityCode2 = Base64Utils.encode(RsaUtils.encryptByPublicKey(String.valueOf(cityCode).getBytes("UTF-8"),
                    "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCCaYfJgPjUXWXoifblGGZSFPsP1JYe758iLuRYUNS06MyAwuM+nlM6lC5QbnCOkj5khslbcMvT0+MtoSpe+neGI+oEKU/p203ENqD+I2PxjfTu7AZc+C2Ccw48PlTNVqH/juyhg4Cch7eETPclCdR4XPqO5lI9voDgjvTR/FhJXwIDAQAB"));
            // The four encrypted values are passed as adCode, cityCode, lat, lng, which differs
            // from this method's own parameter order.
            return ApiManager.getInstance().createApi(Config.HOST, ZhuancheService.class)
                    .getCompanyInfo(adCode2, cityCode2, lat2, lng2)
                    .map(new HttpResultFunc2<>())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());

        } catch (Exception e) {
            // Any exception, including one thrown while building the request chain, is only
            // printed and then falls through to the null return.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Looks up businesses for a single company id.
     */
    @Override
    public Observable<BusinessResult> queryZcBusiness(long companyId) {
        return ApiManager.getInstance().createApi(Config.HOST, ZhuancheService.class)
                .getBusiness(companyId)
                .map(new HttpResultFunc2<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The boxed parameters are passed to the service unchanged, so a null here reaches the request
     * rather than being caught locally.
     */
    @Override
    public Observable<BudgetBean> queryPrice(Long businessId, Long companyId, Double distance, Long modelId,
                                             Long time) {
        return ApiManager.getInstance().createApi(Config.HOST, ZhuancheService.class)
                .queryPrice(businessId, companyId, distance, modelId, time)
                .map(new HttpResultFunc2<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<Object> payOrder(long orderId, String channel, String payMode) {
        // The service takes the channel before the order id, which is the reverse of this
        // method's parameter order.
        return ApiManager.getInstance().createApi(Config.HOST, ZhuancheService.class)
                .payOrder(channel,orderId,payMode)
                .map(new HttpResultFunc2<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Uses CommonService instead of ZhuancheService, so this call and getRunningOrder go through a
     * different service interface on the same host.
     */
    @Override
    public Observable<DriverLoc> getDriverLoc(long driverId, String orderType, long companyId) {
        return ApiManager.getInstance().createApi(Config.HOST, CommonService.class)
                .getDriverLoc(driverId, orderType, companyId)
                .map(new HttpResultFunc2<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The serviceType text is forwarded as given and selects which running orders the service
     * returns.
     */
    @Override
    public Observable<List<QuanoraBaseOrder>> getRunningOrder(String serviceType) {
        return ApiManager.getInstance().createApi(Config.HOST, CommonService.class)
                .getRunningOrders(serviceType)
                .map(new HttpResultFunc2<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
