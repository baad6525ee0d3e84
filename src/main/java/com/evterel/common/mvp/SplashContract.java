/*
 * Declares the splash screen's view, model and presenter roles. The presenter checks for updates,
 * starts location and loads company info from the model, and the view lends its RxManager and can
 * be finished.
 */
package com.evterel.common.mvp;

import com.evterel.component.entity.CompanyInfo;
import com.evterel.component.rxmvp.RxManager;

import rx.Observable;

public interface SplashContract {


    interface View {

        RxManager getRxManager();

        void actFinish();

        void checkPermission();
    }

    interface Model {
        Observable<CompanyInfo> loadCompanyInfo(double lat, double lng,
                                                String adCode, String cityCode);
    }

    interface Presenter {
        void startLoc();

        void checkUpdate();

        void loadCompany(double lat, double lng, String adCode,
                               String cityCode);
    }
}
