package com.zendedor.tweb.update;

public interface DownloadListener {

	/**
	 * 返回处理进度
	 * @param progress
	 */
	void IPublishProgress(int progress);
	
	/**
	 * 获取最大进度
	 * @param total
	 */
	void getMax(long total);
}
