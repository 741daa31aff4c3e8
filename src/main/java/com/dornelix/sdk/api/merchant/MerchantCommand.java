package com.dornelix.sdk.api.merchant;

/**
 * Command names passed to Message. MERCHANT_GET also serves as a cache file name for merchant
 * writes, so renaming a value changes both the request and the cache key.
 */
public class MerchantCommand {

	/**
	 * Request merchant info.
	 */
	public static final String MERCHANT_GET = "merchantget";

	/**
	 * Set merchant data.
	 */
	public static final String MERCHANT_SET = "merchantset";

	/**
	 * Request list of merchants.
	 */
	public final static String MERCHANT_GET_LIST = "merchantlist";

	/**
	 * Request list of products.
	 */
	public final static String MERCHANT_GET_PRODUCT_LIST = "merchantproductlist";

	/**
	 * Request list of shops from merchant.
	 */
	public final static String MERCHANT_GET_SHOP_LIST = "merchantshoplist";

	/**
	 * Request a shop.
	 */
	public final static String MERCHANT_GET_SHOP = "merchantshopget";

	/**
	 * Request a product.
	 */
	public final static String MERCHANT_GET_PRODUCT = "merchantproductget";

	/**
	 * Request chat.
	 */
	public final static String MERCHANT_GET_CHAT = "merchantgetchat";
	
	/**
	 * Send message to chat.
	 */
	public final static String MERCHANT_SEND_CHAT_MESSAGE = "merchantsendchatmsg";

	/**
	 * Request to update Transaction Status and Transaction Message.
	 */
	public final static String MERCHANT_UPDATE_TRANSACTION = "merchanttransactionupdate";

	/**
	 * Get orders.
	 */
	public final static String MERCHANT_GET_ORDERS = "merchantgetorders";
	
	/**
	 * Set order.
	 */
	public final static String MERCHANT_SET_ORDER = "merchantorderset";
	
	/**
	 * Get assets.
	 */
	public final static String MERCHANT_ASSET_LIST = "merchantassetlist";
	
	/**
	 * Set asset.
	 */
	public final static String MERCHANT_ASSET_SET = "merchantassetset";

	/**
	 * Set qr code.
	 */
	public final static String MERCHANT_QR_SET = "merchantqrset";
	
	/**
	 * Set product.
	 */
	public final static String MERCHANT_PRODUCT_SET = "merchantproductset";
	
	/**
	 * Set shop.
	 */
	public final static String MERCHANT_SET_SHOP = "merchantshopset";

	/**
	 * Create merchant.
	 */
	public final static String USER_MERCHANT_CREATE = "usermerchantcreate";

	/**
	 * Set event.
	 */
	public final static String MERCHANT_SET_EVENT = "merchanteventset";
    
	public final static String MERCHANT_INVENTORY_CONSUME = "merchantinventoryconsume";
	
	public final static String MERCHANT_VOTE = "merchantvote";

}
