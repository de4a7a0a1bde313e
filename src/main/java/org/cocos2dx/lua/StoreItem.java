/*
 * Holds one purchase's data as a mutable bean: item identity, prices, count, currency, user and
 * zone details, order key, signature and payment routing fields. Two accessor families share the
 * same fields. The underscore-named get_/set_ pairs and the camelCase methods further down read
 * and write the same storage, so a value set through one family is read back through the other.
 * Most getters return the stored value unchanged. getPID and getTotalPrice fall back to another
 * field when theirs is unset.
 */
package org.cocos2dx.lua;

public class StoreItem{

        /**
         * _id, _platformId and _platformUID have no initializer and start as null; the other
         * strings start empty, prices and count start at zero, and currency starts as "usd".
         */
        private String _id;
        private String _platformId;
        private String _name="";
        private String _desc="";
        private String _orderKey="";
        private double _unitPrice=0;
        private double _totalPrice=0;
        private double _originPrice=0;
        /**
         * getTotalPrice multiplies this by _unitPrice whenever _totalPrice is left at zero.
         */
        private int _count=0;
        /**
         * This default stays in place until set_currency is called; no setter here checks the
         * value it stores.
         */
        private String _currency="usd";
        private String _goldNum="";
        private String _paymentType="";
        private String _thirdPay="";
        private String _userName="";
        private String _itemIndex="";
        private String _signature="";
        private boolean _tu=false;
        private String _zoneID="";
        private String _userVIPLv="";
        private String _userLv="";
        private String _gameID="";
        private String _extraData="";
        private String _platformUID;
        private String _payurl="";
        private String _payPluginId = "";
        /**
         * These accessors use _servertimestamp, which is declared just below; getServerTimestamp
         * returns the same field.
         */
        public String get_servertimestamp() {
            return _servertimestamp;
        }

        public void set_servertimestamp(String _servertimestamp) {
            this._servertimestamp = _servertimestamp;
        }

        private String _servertimestamp ="";


        public String get_payPluginId() {
            return _payPluginId;
        }

        public void set_payPluginId(String _payPluginId) {
            this._payPluginId = _payPluginId;
        }

        public String get_payurl() {
            return _payurl;
        }


        public void set_payurl(String _payurl) {
            this._payurl = _payurl;
        }

        public String get_paymentType() {
            return _paymentType;
        }

        public void set_paymentType(String _paymentType) {
            this._paymentType = _paymentType;
        }

        public String get_thirdPay() {
            return _thirdPay;
        }

        public void set_thirdPay(String _thirdPay) {
            this._thirdPay = _thirdPay;
        }

        public boolean is_tu() {
            return _tu;
        }

        public void set_tu(boolean _tu) {
            this._tu = _tu;
        }
    public String get_platformId() {
        return _platformId;
    }

    public void set_platformId(String _platformId) {
        this._platformId = _platformId;
    }


        public String get_itemIndex() {
            return _itemIndex;
        }

    public void set_itemIndex(String index) {
        this._itemIndex = index;
    }

        public String get_orderKey() {
            return _orderKey;
        }

        public void set_orderKey(String _orderKey) {
            this._orderKey = _orderKey;
        }

        public String get_id() {
            return _id;
        }

        public void set_id(String _id) {
            this._id = _id;
        }

        public String get_name() {
            return _name;
        }

        public void set_name(String _name) {
            this._name = _name;
        }

        public String get_desc() {
            return _desc;
        }

        public void set_desc(String _desc) {
            this._desc = _desc;
        }



        public double get_unitPrice() {
            return _unitPrice;
        }

        public void set_unitPrice(double _unitPrice) {
            this._unitPrice = _unitPrice;
        }

        public double get_totalPrice() {
            return _totalPrice;
        }

        public void set_totalPrice(double _totalPrice) {
            this._totalPrice = _totalPrice;
        }

        public double get_originPrice() {
        return _originPrice;
    }

        /**
         * Stored on its own: getOriginPrice returns it unchanged and getTotalPrice never uses it.
         */
        public void set_originPrice(double _originPrice) {
            this._originPrice = _originPrice;
        }

        public String get_currency() {
            return _currency;
        }

        public void set_currency(String _currency) {
            this._currency = _currency;
        }

        public int get_count() {
            return _count;
        }

        public void set_count(int _count) {
            this._count = _count;
        }

        public String get_goldNum() {
            return _goldNum;
        }

        public void set_goldNum(String _gold) {
            this._goldNum = _gold;
        }

        public String get_userName() {
            return _userName;
        }

        public void set_userName(String _userName) {
            this._userName = _userName;
        }

        public String get_signature() {
            return _signature;
        }

        public void set_signature(String _signature) {
            this._signature = _signature;
        }

        public String get_zoneID() {
            return _zoneID;
        }

        public void set_zoneID(String _zoneID) {
            this._zoneID = _zoneID;
        }

        public String get_userVIPLv() {
            return _userVIPLv;
        }

        public void set_userVIPLv(String _userVIPLv) {
            this._userVIPLv = _userVIPLv;
        }

        public String get_userLv() {
            return _userLv;
        }

        public void set_userLv(String _userLv) {
            this._userLv = _userLv;
        }

        public String get_gameID() {
            return _gameID;
        }

        public void set_gameID(String _gameID) {
            this._gameID = _gameID;
        }

        /**
         * Same effect as setPlatformUID. Nothing else in this class fills _platformUID, so
         * getPlatformUID returns null until one of the two is called.
         */
        public void set_platformUID(String _platformUID){this._platformUID = _platformUID;}

        public String get_platformUID() {
            return _platformUID;
        }

        public String get_extraData() {
            return _extraData;
        }

        public void set_extraData(String _extraData) {
            this._extraData = _extraData;
        }

    /**
     * These camelCase setters write the same fields as set_platformUID, set_paymentType,
     * set_userVIPLv and set_orderKey.
     */
    public void setPlatformUID(String platformUID){_platformUID = platformUID;}
    public void setPaymentType(String payType) { this._paymentType=payType;}
    public void setUserVIPLv(String vipLv) { this._userVIPLv=vipLv; }
    public void setOrder(String orderKey){_orderKey =orderKey;}
    /**
     * Returns the same field as get_itemIndex.
     */
    public String itemIndex() {return _itemIndex;}
    public String getPayPluginId() {
        return _payPluginId;
    }
    public String getPayUrl() {
        return _payurl;
    }
    public String getID(){
        return this._id;
    }
    /**
     * Falls back to _id when no platform id is set. With _platformId null or "" and _id "gem_100",
     * the result is "gem_100"; with _platformId "p42", the result is "p42". If both are null, it
     * returns null.
     */
    public String getPID(){
        return (this._platformId!=null&&!this._platformId.isEmpty())?this._platformId:this._id;
    }
    public String getName(){
        return this._name;
    }
    public String getDescription(){
        return this._desc;
    }
    /**
     * Same value as get_orderKey; setOrder and set_orderKey both write it.
     */
    public String getOrder(){
        return this._orderKey;
    }
    public double getUnitPrice(){
        return this._unitPrice;
    }
    public double getTotalPrice(){
        // A zero _totalPrice counts as unset, so the total is derived: a unit price of 1.5 and a
        // count of 4 give 6.0. Any nonzero stored total wins, even if it differs from unitPrice
        // times count. A total that really is zero is recomputed the same way.
        return (this._totalPrice==0)?this._unitPrice*this._count:this._totalPrice;
    }
    public double getOriginPrice(){
        return this._originPrice;
    }
    public String getCurrency(){
        return this._currency;
    }
    public int getCount(){
        return this._count;
    }
    public String getGoldNum(){
        return this._goldNum;
    }
    public String getUserName(){
        return this._userName;
    }
    public String getSignature(){
        return this._signature;
    }
    public String getZoneID(){
        return this._zoneID;
    }
    public String getUserLv(){
        return this._userLv;
    }
    public String getUserVIPLv(){
        return this._userVIPLv;
    }
    public String getGameID(){
        return this._gameID;
    }
    public String getPlatformUID(){
        return this._platformUID;
    }
    public String getExtra(){
        return this._extraData;
    }
    public String getPaymentType(){
        return this._paymentType;
    }
    public String getThirdPay(){
        return this._thirdPay;
    }
    /**
     * Returns "" until set_servertimestamp stores a value.
     */
    public String getServerTimestamp(){
        return this._servertimestamp;
    }
    }
