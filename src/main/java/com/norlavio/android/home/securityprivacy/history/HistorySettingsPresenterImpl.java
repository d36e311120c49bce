/*
 * Connects the history settings view to its worker. Each clear action shows progress and hands off
 * to the worker. Each outcome callback hides progress, then shows a confirmation or the generic
 * error.
 */
package com.norlavio.android.home.securityprivacy.history;

import android.content.Context;

public class HistorySettingsPresenterImpl implements HistorySettingsPresenter {

	HistorySettingsView historySettingsView;
	HistorySettingsWorker historySettingsWorker;

	public HistorySettingsPresenterImpl(HistorySettingsView historySettingsView) {
		this.historySettingsView = historySettingsView;
		// The worker gets this presenter as its callback target, so every outcome returns through
		// the methods below.
		this.historySettingsWorker = new HistorySettingsWorkerImpl(this);
	}

	@Override
	public void clearChatHistory(Context context) {
		historySettingsView.showProgress();
		historySettingsWorker.clearChatHistory(context);
	}

	@Override
	public void clearImageCache(Context context) {
		historySettingsView.showProgress();
		historySettingsWorker.clearImageCache(context);
	}

	@Override
	public void onClearChatHistorySuccessful() {
		historySettingsView.hideProgress();
		historySettingsView.showChatClearedConfirmationDialog();
	}

	/**
	 * Chat and image failures show the same generic error as onGenericError, so no message tells
	 * them apart.
	 */
	@Override
	public void onClearChatHistoryFailed() {
		historySettingsView.hideProgress();
		historySettingsView.showGenericError();
	}

	@Override
	public void onClearImageSuccessful() {
		historySettingsView.hideProgress();
		historySettingsView.showImagesClearedConfirmationDialog();
	}

	@Override
	public void onClearImageFailed() {
		historySettingsView.hideProgress();
		historySettingsView.showGenericError();
	}

	@Override
	public void onGenericError() {
		historySettingsView.hideProgress();
		historySettingsView.showGenericError();
	}

}
