package com.dallania.sdkbridge.config;

/**
 * sdk渠道
 */
public enum AndroidSdkType {
	/**
	 * preReadChannelParam compares name() with the config's "androidAgent" string, so renaming a
	 * constant stops it from matching its config entry.
	 */
	None,//无
	IOS,
	TapTapAccount,//TapTap账号sdk
	TapTapSpecial,//TapTap渠道配置
	KuaiShouAccount,//快手账号sdk
	KuaiShouPay,//快手支付sdk
	PingXXPay,//PingXX支付sdk
	BiliBiliAccount,//b站账号sdk
	BiliBiliPay,//b站支付sdk
	BiliBiliSpecial,//b站渠道配置
	GourdAccount,//葫芦账号sdk
	GourdPay,//葫芦支付sdk
	GourdSpecial, //葫芦渠道配置
	ShangYouAccount, //ShangYou账号sdk
	ShangYouPay, //ShangYou支付sdk
	ShangYouSpecial, //ShangYou渠道配置
	ShangYouAd,
	Game4399Account, //4399账号sdk
	Game4399Pay, //4399支付sdk
	Game4399Ad, //4399广告
	Game4399Special, //4399渠道配置
	SamSungAccount, //三星账号sdk
	SamSungPay, //三星支付sdk
	SamSungAd, //三星广告
	SamSungSpecial, //三星渠道配置
	HuaweiOvsAccount, //华为海外账号sdk
	HuaweiOvsPay, //华为海外支付sdk
	HuaweiOvsAd,//华为海外广告
	HuaweiOvsSpecial, //华为海外渠道配置
	LianYun233Account, //LianYun233账号sdk
	LianYun233Pay, //LianYun233支付sdk
	LianYun233Special, //LianYun233渠道配置
	MoMoYuAccount, //MoMoYu账号sdk
	MoMoYuPay, //MoMoYu支付sdk
	MoMoYuSpecial, //MoMoYu渠道配置
	HeZi4399Account, //HeZi4399账号sdk
	HeZi4399Ad, //HeZi4399广告
	UCAccount,// UC账号sdk
	UCAd,
	XiaoMiAd,
	Game7723Account, // 7723账号sdk
	BaiDuAccount, // 百度账号sdk
}
