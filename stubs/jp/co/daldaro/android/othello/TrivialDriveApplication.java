/*
 * Stand-in for the billing service's application glue, which is not rebuilt here: it holds the
 * one billing repository that the screens share.
 */
package jp.co.daldaro.android.othello;

import android.app.Application;

public class TrivialDriveApplication extends Application {
	public AppContainer appContainer;

	public class AppContainer {
		public final TrivialDriveRepository trivialDriveRepository = new TrivialDriveRepository(new BillingDataSource());
	}

	@Override
	public void onCreate() {
		super.onCreate();
		appContainer = new AppContainer();
	}
}
