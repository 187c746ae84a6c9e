/*
 * Turns server JSON, as org.json objects and arrays, into the app's entity objects and lists of
 * them. Each parser makes a new entity and copies only keys that are present and not JSON null, so
 * skipped fields keep the entity's defaults; a typed getter that cannot convert a value throws
 * JSONException and aborts the whole parse. Most list parsers return null for a null array and
 * otherwise add one entity per element, though some drop entries by id or by a missing key.
 * getCustomerFromJson calls getLiancesFromJson and getAddressesFromJson and also writes to the
 * static collection SmartComApplication.hotAreaIdCustomers; getSupplierFromJson calls
 * getUnionFromJson.
 */
package com.jalvilio.mobile.service;

import com.jalvilio.mobile.application.SmartComApplication;
import com.jalvilio.mobile.entity.Address;
import com.jalvilio.mobile.entity.Alliancebusinessdis;
import com.jalvilio.mobile.entity.Banner;
import com.jalvilio.mobile.entity.BiLLFlow;
import com.jalvilio.mobile.entity.Busines;
import com.jalvilio.mobile.entity.CardInfo;
import com.jalvilio.mobile.entity.ChargeInfo;
import com.jalvilio.mobile.entity.Customer;
import com.jalvilio.mobile.entity.Grade;
import com.jalvilio.mobile.entity.GradeList;
import com.jalvilio.mobile.entity.InfoMessage;
import com.jalvilio.mobile.entity.PayMethod;
import com.jalvilio.mobile.entity.Position;
import com.jalvilio.mobile.entity.ProNotic;
import com.jalvilio.mobile.entity.Supplier;
import com.jalvilio.mobile.entity.UnicomOffice;
import com.jalvilio.mobile.entity.Unis;
import com.jalvilio.mobile.entity.UpGradeVO;
import com.jalvilio.mobile.util.CodeFromat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and keeps no state of its own. The one shared state touched here lives
 * in SmartComApplication.
 */
public class JsonPase
{
	/**
	 * 组合卡和公共卡的主要信息
	 */
	public static CardInfo preaseCardInfo( JSONObject js ) throws JSONException
	{
		CardInfo card = new CardInfo();
		// isNull is true both for a missing key and for an explicit JSON null, so either case
		// leaves the CardInfo field at its default.
		if ( !js.isNull( "id" ) )
		{
			card.id = js.getString( "id" );
		}
		if ( !js.isNull( "cardNo" ) )
		{
			card.cardNo = js.getString( "cardNo" );
		}
		if ( !js.isNull( "remark" ) )
		{
			card.remark = js.getString( "remark" );
		}
		if ( !js.isNull( "supplierId" ) )
		{
			card.supplierId = js.getString( "supplierId" );
		}
		if ( !js.isNull( "shopNo" ) )
		{
			card.shopNo = js.getString( "shopNo" );
		}
		if ( !js.isNull( "supplierStatus" ) )
		{
			// getInt also accepts a numeric string such as "5" and gives 5. Text that is not a
			// number throws JSONException, and the card is not returned.
			card.supplierStatus = js.getInt( "supplierStatus" );
		}
		if ( !js.isNull( "shopName" ) )
		{
			card.shopName = js.getString( "shopName" );
		}
		if ( !js.isNull( "hasSubbranch" ) )
		{
			card.hasSubbranch = js.getBoolean( "hasSubbranch" );
		}
		if ( !js.isNull( "supplierName" ) )
		{
			card.supplierName = js.getString( "supplierName" );
		}
		if ( !js.isNull( "point" ) )
		{
			card.point = js.getInt( "point" );
		}
		if ( !js.isNull( "cashAmount" ) )
		{
			// getDouble converts the same way, so a cashAmount of "12.5" becomes 12.5.
			card.cashAmount = js.getDouble( "cashAmount" );
		}
		if ( !js.isNull( "chargeTag" ) )
		{
			card.chargeTag = js.getString( "chargeTag" );
		}
		if ( !js.isNull( "gradeName" ) )
		{
			card.gradeName = js.getString( "gradeName" );
		}
		if ( !js.isNull( "cardType" ) )
		{
			card.cardType = js.getString("cardType");
		}
		// ratio is stored as text and is not parsed. rebate on the next check goes through
		// getDouble, so a rebate that is not a number throws.
		if ( !js.isNull("ratio"))
		{
			card.ratio=js.getString("ratio");
		}
		if ( !js.isNull("rebate"))
		{
			card.rebate=js.getDouble("rebate");
		}
		if ( !js.isNull("upgrade"))
		{
			card.upgrade=js.getString("upgrade");
		}
		return card;
	}

	/**
	 * Copies notice fields through setters. infoStatus is the only field read as an int, so it is
	 * the only one that can fail on a value that is not a number.
	 */
	public static ProNotic preaseProNotic( JSONObject js ) throws JSONException
	{
		ProNotic notic = new ProNotic();
		if ( !js.isNull( "id" ) )
		{
			notic.setId( js.getString( "id" ) );
		}
		if ( !js.isNull( "description" ) )
		{
			notic.setDescription( js.getString( "description" ) );
		}
		if ( !js.isNull( "infoStatus" ) )
		{
			notic.setInfoStatus( js.getInt( "infoStatus" ) );
		}
		if ( !js.isNull( "pnContent" ) )
		{
			notic.setPnContent( js.getString( "pnContent" ) );
		}
		if ( !js.isNull( "pnTitle" ) )
		{
			notic.setPnTitle( js.getString( "pnTitle" ) );
		}
		if ( !js.isNull( "timeCreated" ) )
		{
			notic.setTimeCreated( js.getString( "timeCreated" ) );
		}
		return notic;
	}

	/**
	 * 从json当中获取所加盟的联盟
	 * 
	 * @param jArray
	 *            js获取到的合格式数据
	 * @return 商家所加盟的联盟
	 */
	public static List<Unis> getUnionFromJson( JSONArray jArray ) throws Exception
	{
		// Stays null when the input array is null. An empty array gives an empty list, so callers
		// must tell "no data" apart from "no alliances".
		List<Unis> unionList = null;
		if ( jArray != null )
		{
			unionList = new ArrayList<Unis>();
			for ( int i = 0; i < jArray.length(); i++ )
			{
				// The cast throws ClassCastException if an element is not an object. It does not
				// throw JSONException.
				JSONObject jo = (JSONObject) jArray.get( i );
				Unis unis = new Unis();
				// An entry without businessAllianceId is dropped completely. It is not added as an
				// empty Unis.
				if ( !jo.isNull( "businessAllianceId" ) )
				{
					String key = jo.getString("businessAllianceId");
					// Alliance ids "1" and "3" are left out by exact text match. For example, ids
					// "1", "2", "3", "5" give two Unis, with ids 2 and 5.
					if(key.equals("1")||key.equals("3"))
                        continue;
					if ( !jo.isNull( "businessAllianceId" ) )
						unis.setBusinessAllianceId( jo.getString( "businessAllianceId" ) );
					if ( !jo.isNull( "allianceName" ) )
						unis.setAllianceName( jo.getString( "allianceName" ) );
					// alliancePublish is read as text like the other two fields. allianceName and
					// alliancePublish are optional, and a kept entry may lack them.
					if ( !jo.isNull( "alliancePublish" ) )
						unis.setAlliancePublish( jo.getString( "alliancePublish" ) );
					unionList.add( unis );
				}
			}

		}
		return unionList;
	}

	/**
	 * 根据json数据，获取营业厅列表
	 */
	public static List<UnicomOffice> getUnicomOffices( JSONArray jArray ) throws Exception
	{
		// Every element produces an office, even one with no known keys. The result size always
		// equals the array length.
		List<UnicomOffice> offices = null;
		if ( jArray != null )
		{
			offices = new ArrayList<UnicomOffice>();

			for ( int i = 0; i < jArray.length(); i++ )
			{
				JSONObject jo = (JSONObject) jArray.get( i );
				UnicomOffice unis = new UnicomOffice();
				if ( !jo.isNull( "id" ) )
				{
					unis.setId( jo.getString( "id" ) );
				}
				if ( !jo.isNull( "sLatitude" ) )
				{
					// This parser reads the mixed-case coordinate keys "sLatitude" and
					// "sLongitude". getZSUnicomOffices reads lowercase keys from a nested object.
					unis.setsLatitude( jo.getDouble( "sLatitude" ) );
				}
				if ( !jo.isNull( "sLongitude" ) )
				{
					unis.setsLongitude( jo.getDouble( "sLongitude" ) );
				}
				if ( !jo.isNull( "uoName" ) )
				{
					unis.setUoName( jo.getString( "uoName" ) );
				}
				offices.add( unis );
			}
		}
		return offices;
	}

	/**
	 * Parses a single office in detail, adding address and contact fields that the list parser
	 * getUnicomOffices does not read. A null input returns null and does not throw.
	 */
	public static UnicomOffice getOffice( JSONObject jo ) throws JSONException
	{
		UnicomOffice office = null;
		if ( jo == null )
		{
			office = null;
		}
		else
		{
			office = new UnicomOffice();
			if ( !jo.isNull( "address" ) )
			{
				office.setAddress( jo.getString( "address" ) );
			}
			if ( !jo.isNull( "contactPerson" ) )
			{
				office.setContactPerson( jo.getString( "contactPerson" ) );
			}
			if ( !jo.isNull( "contactPhone" ) )
			{
				office.setContactPhone( jo.getString( "contactPhone" ) );
			}
			if ( !jo.isNull( "id" ) )
			{
				office.setId( jo.getString( "id" ) );
			}
			if ( !jo.isNull( "sLatitude" ) )
			{
				office.setsLatitude( jo.getDouble( "sLatitude" ) );
			}
			if ( !jo.isNull( "sLongitude" ) )
			{
				office.setsLongitude( jo.getDouble( "sLongitude" ) );
			}
			if ( !jo.isNull( "uoName" ) )
			{
				office.setUoName( jo.getString( "uoName" ) );
			}
		}

		return office;
	}

	/**
	 * Parses a business list. It gives null for a null array, and otherwise one Busines per
	 * element with name, id and ubtMobile where they are present.
	 */
	public static List<Busines> getBusiness( JSONArray jArray ) throws JSONException
	{
		List<Busines> business = null;
		if ( jArray != null )
		{
			business = new ArrayList<Busines>();
			for ( int i = 0; i < jArray.length(); i++ )
			{
				JSONObject jo = (JSONObject) jArray.get( i );
				Busines busines = new Busines();
				if ( !jo.isNull( "businessName" ) )
				{
					busines.setBusinessName( jo.getString( "businessName" ) );
				}
				if ( !jo.isNull( "id" ) )
				{
					busines.setId( jo.getString( "id" ) );
				}
				if ( !jo.isNull( "ubtMobile" ) )
				{
					busines.setUbtMobile( jo.getString( "ubtMobile" ) );
				}
				business.add( busines );
			}

		}
		return business;
	}

	/**
	 * 解析json数据获取用户信息
	 */
	public static Customer getCustomerFromJson( JSONObject jo ) throws JSONException
	{
		// Builds the logged-in user's profile. Besides filling the returned Customer, it appends
		// default hot-area ids to shared application state.
		Customer customer = new Customer();
		if ( !jo.isNull( "contactName" ) )
			customer.setContactName( jo.getString( "contactName" ) );
		if ( !jo.isNull( "id" ) )
			customer.setId( jo.getString( "id" ) );
		// The JSON key "userName" is stored as the customer's nick name.
		if ( !jo.isNull( "userName" ) )
			customer.setNickName( jo.getString( "userName" ) );

		// A present birthday goes through CodeFromat.subTimeByT before it is stored. A missing or
		// null birthday is set to the placeholder "--", so the field is always assigned.
		if ( !jo.isNull( "birthday" ) )
		{
			customer.setBirthday( CodeFromat.subTimeByT( jo.getString( "birthday" ) ) );
		}
		else
		{
			customer.setBirthday( "--" );
		}

		// The guard skips a JSON null, the literal text "null" and empty text. getDouble would
		// throw on any of these and abort the whole profile. For example, "" is skipped and "12.5"
		// is stored as 12.5.
		if ( !jo.isNull( "cashAmount" ) && !jo.getString( "cashAmount" ).equals( "null" ) && !jo.getString( "cashAmount" ).equals( "" ) )
			customer.setCashAmount( jo.getDouble( "cashAmount" ) );
		if ( !jo.isNull( "sex" ) )
			customer.setSex( jo.getInt( "sex" ) );
		// cardNumber falls back to "--", the same way as birthday, so display code always gets a
		// value.
		if ( !jo.isNull( "cardNumber" ) )
		{
			customer.setCardNumber( jo.getString( "cardNumber" ) );
		}
		else
		{
			customer.setCardNumber( "--" );
		}

		if ( !jo.isNull( "creditPoint" ) )
		{
			customer.setCreditPoint( jo.getInt( "creditPoint" ) );
		}
		if ( !jo.isNull( "avatarPic" ) )
			customer.setAvatarPic( jo.getString( "avatarPic" ) );

		if ( !jo.isNull( "contactMobile" ) )
			customer.setPhone( jo.getString( "contactMobile" ) );
		// Only the alliance id strings are kept here. Unlike getUnionFromJson, ids "1" and "3" are
		// not filtered out.
		if ( !jo.isNull( "customeralliances" ) )
		{ // 加盟的联盟
			JSONArray jsonArray = jo.getJSONArray( "customeralliances" );
			customer.setCustomeralliances( getLiancesFromJson( jsonArray ) );
		}
		if ( !jo.isNull( "customeraddresses" ) )
		{
			JSONArray addresssArray = jo.getJSONArray( "customeraddresses" );
			customer.setCustomeraddresses( getAddressesFromJson( addresssArray ) );
		}
		// Each follow entry needs both followType and followObjectId. The object id goes into
		// favSuppliers for type 1, favThreeTypes for type 2 and favFourTypes for type 3, and any
		// other type is ignored.
		if ( !jo.isNull( "customerfollows" ) )
		{
            JSONArray fArray =  jo.getJSONArray( "customerfollows" );
            if( fArray != null ) {
                for(int i = 0; i < fArray.length(); i++) {
                    JSONObject json = fArray.getJSONObject( i );
                    if ( !json.isNull( "followType" ) ) {
                        int type = json.getInt( "followType" );
                        if(!json.isNull( "followObjectId" )) {
                            if ( type == 1 ) {
                                customer.favSuppliers.add( json.getString( "followObjectId" ) );
                            } else if ( type == 2 ) {
                                customer.favThreeTypes.add( json.getString( "followObjectId" ) );
                            } else if ( type == 3 ) {
                                customer.favFourTypes.add( json.getString( "followObjectId" ) );
                            }
                        }
                    }
                }
            }
		}

        // For each entry whose isDefault equals 1, the id of its nested "hotarea" object is added
        // to the static SmartComApplication.hotAreaIdCustomers. It is not added to the returned
        // customer. This method never clears that collection, so parsing a profile again adds the
        // same ids again, and whether duplicates pile up depends on that collection's type.
        if ( !jo.isNull( "hotareaCustomers" ) )
        {
            JSONArray hArray =  jo.getJSONArray( "hotareaCustomers" );
            if( hArray != null ) {
                for(int i = 0; i < hArray.length(); i++) {
                    JSONObject json = hArray.getJSONObject( i );
                    if ( !json.isNull( "isDefault" ) ) {
                        int falg = json.getInt( "isDefault" );
                        if(falg == 1){
                            // getJSONObject throws if "hotarea" is missing or not an object, and
                            // that aborts the whole customer parse even though the earlier fields
                            // are already set.
                            JSONObject jo1 =  json.getJSONObject("hotarea");
                            SmartComApplication.hotAreaIdCustomers.add(jo1.getString("id"));
                        }

                    }
                }
            }
        }

		return customer;
	}

	/**
	 * Parses delivery addresses. It gives null for a null array and one Address per element, with
	 * each field optional.
	 */
	public static List<Address> getAddressesFromJson( JSONArray array ) throws JSONException
	{
		List<Address> addresses = null;
		if ( array != null )
		{
			addresses = new ArrayList<Address>();
			for ( int i = 0; i < array.length(); i++ )
			{
				JSONObject jo = array.getJSONObject( i );
				Address address = new Address();
				if ( !jo.isNull( "id" ) )
				{
					address.setId( jo.getString( "id" ) );
				}
				if ( !jo.isNull( "customerAddress" ) )
				{
					address.setCustomerAddress( jo.getString( "customerAddress" ) );
				}
				if ( !jo.isNull( "customerName" ) )
				{
					address.setCustomerName( jo.getString( "customerName" ) );
				}
				if ( !jo.isNull( "description" ) )
				{
					address.setDescription( jo.getString( "description" ) );
				}
				if ( !jo.isNull( "telephone" ) )
				{
					address.setTelephone( jo.getString( "telephone" ) );
				}
				addresses.add( address );
			}
		}
		return addresses;
	}

	/**
	 * 从json中获取联盟id
	 */
	public static List<String> getLiancesFromJson( JSONArray jsonArray ) throws JSONException
	{
		if ( jsonArray != null )
		{
			List<String> list = new ArrayList<String>();
			for ( int i = 0; i < jsonArray.length(); i++ )
			{
				JSONObject jo = jsonArray.getJSONObject( i );
				if ( !jo.isNull( "businessAllianceId" ) )
					list.add( jo.getString( "businessAllianceId" ) );
			}
			return list;
		}
		return null;
	}

	/**
	 * Builds full Supplier objects by passing each array element to getSupplierFromJson, so any
	 * exception there stops the whole list.
	 */
	public static List<Supplier> getSuppliers( JSONArray jsonArray ) throws JSONException, Exception
	{
		List<Supplier> suppliers = null;
		if ( jsonArray != null )
		{
			suppliers = new ArrayList<Supplier>();
			for ( int i = 0; i < jsonArray.length(); i++ )
			{
				Supplier supplier = JsonPase.getSupplierFromJson( jsonArray.getJSONObject( i ) );
				if ( supplier != null )
					suppliers.add( supplier );
			}
		}
		return suppliers;
	}

	/**
	 * Reads the full supplier record. Flags such as isPayOnLine, isDelivery and isCashOnDelivery
	 * are kept as ints and are not turned into booleans.
	 */
	public static Supplier getSupplierFromJson( JSONObject jo ) throws Exception
	{
		Supplier supplier = new Supplier();
		if ( !jo.isNull( "isPayOnLine" ) )
		{
			supplier.setIsPayOnLine( jo.getInt( "isPayOnLine" ) );
		}
		if ( !jo.isNull( "companyPic" ) )
		{
			supplier.setCompanyPic( jo.getString( "companyPic" ) );
		}
		if ( !jo.isNull( "companyName" ) )
		{
			supplier.setCompanyName( jo.getString( "companyName" ) );
		}
		if ( !jo.isNull( "companyAddress" ) )
		{
			supplier.setCompanyAddress( jo.getString( "companyAddress" ) );
		}
		if ( !jo.isNull( "contactMobile" ) )
		{
			supplier.setContactMobile( jo.getString( "contactMobile" ) );
		}
		if ( !jo.isNull( "contactPhone" ) )
		{
			supplier.setContactPhone( jo.getString( "contactPhone" ) );
		}
		if ( !jo.isNull( "description" ) )
		{
			supplier.setDescription( jo.getString( "description" ) );
		}
		if ( !jo.isNull( "gradePoint" ) )
		{
			supplier.setGradePoint( jo.getDouble( "gradePoint" ) );
		}
		if ( !jo.isNull( "couponsPrice" ) )
		{
			supplier.setCouponsPrice( jo.getDouble( "couponsPrice" ) );
		}
		if ( !jo.isNull( "id" ) )
		{
			supplier.setId( jo.getString( "id" ) );
		}
		if ( !jo.isNull( "giftCouponNumber" ) )
		{
			supplier.setGiftCouponNumber( jo.getInt( "giftCouponNumber" ) );
		}
		if ( !jo.isNull( "isDelivery" ) )
		{
			supplier.setIsDelivery( jo.getInt( "isDelivery" ) );
		}
		if ( !jo.isNull( "noticeTopic" ) )
		{
			supplier.setNoticeTopic( jo.getString( "noticeTopic" ) );
		}

		if ( !jo.isNull( "noticeBeginTime" ) )
		{
			supplier.setNoticeBeginTime( jo.getString( "noticeBeginTime" ) );
		}
		if ( !jo.isNull( "noticeEndTime" ) )
		{
			supplier.setNoticeEndTime( jo.getString( "noticeEndTime" ) );
		}
		if ( !jo.isNull( "isCashOnDelivery" ) )
		{
			supplier.setIsCashOnDelivery( jo.getInt( "isCashOnDelivery" ) );
		}

		// Supplier coordinates use the lowercase keys "slatitude" and "slongitude". The office
		// parsers use "sLatitude".
		if ( !jo.isNull( "slatitude" ) )
		{
			supplier.setsLatitude( jo.getDouble( "slatitude" ) );
		}
		if ( !jo.isNull( "slongitude" ) )
		{
			supplier.setsLongitude( jo.getDouble( "slongitude" ) );
		}

		if ( !jo.isNull( "promotionStatus" ) )
		{
			supplier.setPromotionStatus( jo.getInt( "promotionStatus" ) );
		}

		if ( !jo.isNull( "brandPic" ) )
		{
			supplier.setBrandPic( jo.getString( "brandPic" ) );
		}

		// deliveryLeastValue is kept as text, while shipment below is parsed as a double.
		if ( !jo.isNull( "deliveryLeastValue" ) )
		{
			supplier.setDeliveryLeastValue( jo.getString( "deliveryLeastValue" ) );
		}

		if ( !jo.isNull( "shipment" ) )
		{
			supplier.setShipment( jo.getDouble( "shipment" ) );
		}

		if ( !jo.isNull( "serviceDesc" ) )
		{
			supplier.setServiceDesc( jo.getString( "serviceDesc" ) );
		}

		//获取商家所加盟的联盟
		if ( !jo.isNull( "supplieralliances" ) )
		{
			// getUnionFromJson is used here, so alliance ids "1" and "3" are dropped, and the
			// union stays unset when the key is absent.
			JSONArray jArray = jo.getJSONArray( "supplieralliances" );
			supplier.setUnion( getUnionFromJson( jArray ) );
		}

		return supplier;
	}

	/**
	 * Maps each element through getAlliancebusiness. A null array gives null.
	 */
	public static List<Alliancebusinessdis> getAllianceBusinessDis( JSONArray jsonArray ) throws JSONException
	{
		List<Alliancebusinessdis> list = null;
		if ( jsonArray != null )
		{
			list = new ArrayList<Alliancebusinessdis>();
			for ( int i = 0; i < jsonArray.length(); i++ )
			{
				Alliancebusinessdis a = getAlliancebusiness( jsonArray.getJSONObject( i ) );
				if ( a != null )
					list.add( a );
			}
		}
		return list;
	}

	/**
	 * Copies alliance-offer fields. allianceType is the only numeric field, and the begin and end
	 * times are kept as raw strings.
	 */
	private static Alliancebusinessdis getAlliancebusiness( JSONObject jo ) throws JSONException
	{
		Alliancebusinessdis a = new Alliancebusinessdis();
		if ( !jo.isNull( "allianceType" ) )
		{
			a.setAllianceType( jo.getInt( "allianceType" ) );
		}
		if ( !jo.isNull( "beginTime" ) )
		{
			a.setBeginTime( jo.getString( "beginTime" ) );
		}
		if ( !jo.isNull( "content" ) )
		{
			a.setContent( jo.getString( "content" ) );
		}
		if ( !jo.isNull( "description" ) )
		{
			a.setDescription( jo.getString( "description" ) );
		}
		if ( !jo.isNull( "endTime" ) )
		{
			a.setEndTime( jo.getString( "endTime" ) );
		}
		if ( !jo.isNull( "id" ) )
		{
			a.setId( jo.getString( "id" ) );
		}
		if ( !jo.isNull( "supplierId" ) )
		{
			a.setSupplierId( jo.getString( "supplierId" ) );
		}
		if ( !jo.isNull( "title" ) )
		{
			a.setTitle( jo.getString( "title" ) );
		}
		if ( !jo.isNull( "titlepic" ) )
		{
			a.setTitlepic( jo.getString( "titlepic" ) );
		}
		return a;
	}

	/**
	 * Reads a wrapper object and not a bare array. totalCount applies to the whole page and is
	 * copied into every Grade, and the result is null when "supplierGrades" is absent.
	 */
	public static List<Grade> paserGrades( JSONObject json ) throws JSONException
	{
		List<Grade> list = null;
		// total stays 0 when totalCount is missing, so every Grade then reports 0.
		int total = 0;
		if ( !json.isNull( "totalCount" ) )
			total = json.getInt( "totalCount" );
		if ( !json.isNull( "supplierGrades" ) )
		{
			JSONArray array = json.getJSONArray( "supplierGrades" );
			if ( array != null )
			{
				list = new ArrayList<Grade>();
				for ( int i = 0; i < array.length(); i++ )
				{
					Grade g = new Grade();
					JSONObject jo = array.getJSONObject( i );
					if ( !jo.isNull( "content" ) )
					{
						g.setContent( jo.getString( "content" ) );
					}
					if ( !jo.isNull( "currentIP" ) )
					{
						g.setCurrentIP( jo.getString( "currentIP" ) );
					}
					if ( !jo.isNull( "grade" ) )
					{
						g.setGrade( jo.getString( "grade" ) );
					}
					if ( !jo.isNull( "gradeType" ) )
					{
						g.setGradeType( jo.getString( "gradeType" ) );
					}
					if ( !jo.isNull( "id" ) )
					{
						g.setId( jo.getString( "id" ) );
					}
					// A grade can hold its own nested "supplierGrades" array, and only each
					// element's "content" text is kept. An element without "content" makes
					// getString throw, which fails the whole list.
					if ( !jo.isNull( "supplierGrades" ) )
					{
						JSONArray jArray = jo.getJSONArray( "supplierGrades" );
						if ( jArray != null )
						{
							List<String> data = new ArrayList<String>();
							for ( int j = 0; j < jArray.length(); j++ )
							{
								data.add( jArray.getJSONObject( j ).getString( "content" ) );
							}
							g.setSupplierGrades( data );
						}
					}
					if ( !jo.isNull( "timeCreated" ) )
					{
						g.setTimeCreated( jo.getString( "timeCreated" ) );
					}
					g.setTotalCount( total );
					list.add( g );
				}
			}
		}
		return list;
	}

	/**
	 * Parses offices from a different response shape. "name" fills uoName, and the supplier id and
	 * coordinates come from a nested "supplier" object.
	 */
	public static List<UnicomOffice> getZSUnicomOffices( JSONArray jsonArray ) throws JSONException
	{
		List<UnicomOffice> list = null;
		if ( jsonArray != null )
		{
			list = new ArrayList<UnicomOffice>();
			for ( int i = 0; i < jsonArray.length(); i++ )
			{
				UnicomOffice office = new UnicomOffice();
				JSONObject jo = jsonArray.getJSONObject( i );
				if ( !jo.isNull( "id" ) )
				{
					office.setId( jo.getString( "id" ) );
				}
				if ( !jo.isNull( "name" ) )
				{
					office.setUoName( jo.getString( "name" ) );
				}
				if ( !jo.isNull( "supplier" ) )
				{
					JSONObject json = jo.getJSONObject( "supplier" );
					if ( !json.isNull( "id" ) )
					{
						office.setSupplierId( json.getString( "id" ) );
					}
					// The nested supplier uses lowercase "slatitude" and "slongitude", the same
					// keys as getSupplierFromJson.
					if ( !json.isNull( "slatitude" ) )
					{
						office.setsLatitude( json.getDouble( "slatitude" ) );
					}
					if ( !json.isNull( "slongitude" ) )
					{
						office.setsLongitude( json.getDouble( "slongitude" ) );
					}
				}
				list.add( office );
			}
		}
		return list;
	}

	/**
	 * Parses bill-flow records. The amounts balance, money and paymentAmount are read as doubles,
	 * bstatus as an int, and timestamps are kept as raw strings.
	 */
	public static List<BiLLFlow> getBillFlowFromJson( JSONArray jArray ) throws Exception
	{
		List<BiLLFlow> list = null;
		if ( jArray != null )
		{
			list = new ArrayList<BiLLFlow>();
			for ( int i = 0; i < jArray.length(); i++ )
			{
				BiLLFlow flow = new BiLLFlow();
				JSONObject jo = jArray.getJSONObject( i );
				if ( !jo.isNull( "balance" ) )
				{
					flow.setBalance( jo.getDouble( "balance" ) );
				}
				if ( !jo.isNull( "id" ) )
				{
					flow.setId( jo.getString( "id" ) );
				}
				if ( !jo.isNull( "money" ) )
				{
					flow.setMoney( jo.getDouble( "money" ) );
				}
				if ( !jo.isNull( "paymentTypeId" ) )
				{
					flow.setPaymentTypeId( jo.getString( "paymentTypeId" ) );
				}
				if ( !jo.isNull( "timeCreated" ) )
				{
					flow.setTimeCreated( jo.getString( "timeCreated" ) );
				}

				if ( !jo.isNull( "bstatus" ) )
				{
					flow.setBstatus( jo.getInt( "bstatus" ) );
				}

				if ( !jo.isNull( "paymentAmount" ) )
				{
					flow.setPaymentAmount( jo.getDouble( "paymentAmount" ) );
				}

				if ( !jo.isNull( "description" ) )
				{
					flow.setDescription( jo.getString( "description" ) );
				}
				list.add( flow );
			}
		}
		return list;
	}

	/**
	 * Builds lighter Supplier objects from a list response. Its coordinates use "longitude" and
	 * "latitude", and its coupon data sits in a nested object.
	 */
	public static List<Supplier> prseSuppliers( JSONArray jsonArray ) throws JSONException
	{
		List<Supplier> list = null;
		if ( jsonArray != null )
		{
			list = new ArrayList<Supplier>();
			for ( int i = 0; i < jsonArray.length(); i++ )
			{
				Supplier s = new Supplier();
				JSONObject jo = jsonArray.getJSONObject( i );
				if ( !jo.isNull( "id" ) )
				{
					s.setId( jo.getString( "id" ) );
				}
				if ( !jo.isNull( "brandPic" ) )
				{
					s.setBrandPic( jo.getString( "brandPic" ) );
				}

				if ( !jo.isNull( "distance" ) )
				{
					s.setDistance( jo.getString( "distance" ) );
				}

				if ( !jo.isNull( "longitude" ) )
				{
					s.setsLongitude( jo.getDouble( "longitude" ) );
				}
				if ( !jo.isNull( "latitude" ) )
				{
					s.setsLatitude( jo.getDouble( "latitude" ) );
				}

				// Inside "CouponNumberVO", amount goes to couponsPrice, giftNum to
				// giftCouponNumber and num to promotionStatus.
				if ( !jo.isNull( "CouponNumberVO" ) )
				{
					JSONObject jo1 = jo.getJSONObject( "CouponNumberVO" );
					if ( !jo1.isNull( "amount" ) )
					{
						s.setCouponsPrice( jo1.getDouble( "amount" ) );
					}
					if ( !jo1.isNull( "giftNum" ) )
					{
						s.setGiftCouponNumber( jo1.getInt( "giftNum" ) );
					}
					if ( !jo1.isNull( "num" ) )
					{
						s.setPromotionStatus( jo1.getInt( "num" ) );
					}
				}

				if ( !jo.isNull( "companyName" ) )
				{
					s.setCompanyName( jo.getString( "companyName" ) );
				}

				// "allianceIds" is a plain array of strings. It gets the same "1" and "3"
				// exclusion as getUnionFromJson. For example, "1", "4" gives one Unis with id 4
				// and no name.
				if ( !jo.isNull( "allianceIds" ) )
				{
					JSONArray array = jo.getJSONArray( "allianceIds" );
					List<Unis> unis = new ArrayList<Unis>();
					for ( int j = 0; j < array.length(); j++ )
					{
						String key = array.getString( j );
						if ( key.equals( "1" ) || key.equals( "3" ) )
							continue;
						Unis u = new Unis();
						u.setBusinessAllianceId( key );
						unis.add( u );
					}
					// The union is set even when every id was filtered out, which leaves an empty
					// list. It stays untouched only when "allianceIds" is absent.
					s.setUnion( unis );
				}

				list.add( s );
			}
		}
		return list;
	}

	/**
	 * Parses positions into public fields. categoryType is the only field read as an int.
	 */
	public static List<Position> prsePosition( JSONArray jsonArray ) throws JSONException
	{
		List<Position> list = null;
		if ( jsonArray != null )
		{
			list = new ArrayList<Position>();
			for ( int i = 0; i < jsonArray.length(); i++ )
			{
				JSONObject jo = jsonArray.getJSONObject( i );
				Position p = new Position();
				if ( !jo.isNull( "categoryType" ) )
				{
					p.categoryType = jo.getInt( "categoryType" );
				}
				if ( !jo.isNull( "classificationId" ) )
				{
					p.classificationId = jo.getString( "classificationId" );
				}
				if ( !jo.isNull( "hotareaId" ) )
				{
					p.hotareaId = jo.getString( "hotareaId" );
				}
				if ( !jo.isNull( "name" ) )
				{
					p.name = jo.getString( "name" );
				}
				if ( !jo.isNull( "position" ) )
				{
					p.position = jo.getString( "position" );
				}
				if ( !jo.isNull( "image" ) )
				{
					p.image = jo.getString( "image" );
				}
				list.add( p );
			}
		}
		return list;
	}

	/**
	 * Builds maps with fixed keys for list display. Each map always has "cnameCn", "description"
	 * and "ssecondcategories", and missing text becomes "" so the keys are never absent.
	 */
	public static List<HashMap<String, Object>> paresLMType( JSONArray jArray ) throws JSONException
	{
		List<HashMap<String, Object>> sCategorys = new ArrayList<HashMap<String, Object>>();
		// Unlike the other list parsers, this one builds an empty list first and then replaces it
		// with null for a null array.
		if ( jArray == null )
			sCategorys = null;
		else
		{
			for ( int i = 0; i < jArray.length(); i++ )
			{
				JSONObject jo = (JSONObject) jArray.get( i );
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.clear();
				if ( !jo.isNull( "categoryName" ) )
					map.put( "cnameCn", jo.getString( "categoryName" ) );
				else
					map.put( "cnameCn", "" );
				// supplierNum is turned into text. For example, 12 becomes "12", and a missing
				// count becomes "".
				if ( !jo.isNull( "supplierNum" ) )
					map.put( "description", "" + jo.getInt( "supplierNum" ) );
				else
					map.put( "description", "" );
				// getSecondType never returns null, so "ssecondcategories" always holds a list,
				// which may be empty.
				map.put( "ssecondcategories", getSecondType( jo ) );
				sCategorys.add( map );
			}
		}
		return sCategorys;
	}

	/**
	 * Flattens "sCategoryVOs" into maps keyed "id", "cnameCn" and "description". It uses the same
	 * empty-string defaults as paresLMType, and it gives an empty list when the key is absent.
	 */
	private static List<HashMap<String, String>> getSecondType( JSONObject json ) throws JSONException
	{
		List<HashMap<String, String>> secondcategories = new ArrayList<HashMap<String, String>>();
		if ( !json.isNull( "sCategoryVOs" ) )
		{
			JSONArray array = json.getJSONArray( "sCategoryVOs" );
			for ( int i = 0; i < array.length(); i++ )
			{
				JSONObject jo = (JSONObject) array.get( i );
				HashMap<String, String> map = new HashMap<String, String>();
				map.clear();
				if ( !jo.isNull( "categoryID" ) )
					map.put( "id", jo.getString( "categoryID" ) );
				else
					map.put( "id", "" );
				if ( !jo.isNull( "categoryName" ) )
					map.put( "cnameCn", jo.getString( "categoryName" ) );
				else
					map.put( "cnameCn", "" );
				if ( !jo.isNull( "supplierNum" ) )
					map.put( "description", "" + jo.getInt( "supplierNum" ) );
				else
					map.put( "description", "" );
				secondcategories.add( map );
			}
		}
		return secondcategories;
	}

	/**
	 * Parses payment methods into public fields. Every value is kept as text, so only a non-object
	 * element (ClassCastException) or a JSON error can stop it.
	 */
	public static List<PayMethod> getPayMethod( JSONArray jsonArray ) throws Exception
	{
		List<PayMethod> data = null;
		if ( jsonArray != null )
		{
			data = new ArrayList<PayMethod>();
			for ( int i = 0; i < jsonArray.length(); i++ )
			{
				JSONObject jo = (JSONObject) jsonArray.get( i );
				PayMethod method = new PayMethod();
				if ( !jo.isNull( "id" ) )
				{
					method.id = jo.getString( "id" );
				}
				if ( !jo.isNull( "operatorsType" ) )
				{
					method.operatorsType = jo.getString( "operatorsType" );
				}
				if ( !jo.isNull( "paymenttypeId" ) )
				{
					method.paymenttypeId = jo.getString( "paymenttypeId" );
				}
				if ( !jo.isNull( "description" ) )
				{
					method.description = jo.getString( "description" );
				}
				data.add( method );
			}
		}
		return data;
	}

	/**
	 * Parses banners. btype is read as an int, and the other fields are kept as text.
	 */
	public static List<Banner> getBannerByJson( JSONArray jArray ) throws JSONException
	{
		List<Banner> banners = null;
		if ( jArray != null )
		{
			banners = new ArrayList<Banner>();
			for ( int i = 0; i < jArray.length(); i++ )
			{
				JSONObject jo = jArray.getJSONObject( i );
				Banner banner = new Banner();
				if ( !jo.isNull( "id" ) )
				{
					banner.setId( jo.getString( "id" ) );
				}
				if ( !jo.isNull( "btype" ) )
				{
					banner.setBtype( jo.getInt( "btype" ) );
				}
				if ( !jo.isNull( "imageUrl" ) )
				{
					banner.setImageUrl( jo.getString( "imageUrl" ) );
				}
				if ( !jo.isNull( "tag" ) )
				{
					banner.setTag( jo.getString( "tag" ) );
				}
				banners.add( banner );
			}
		}
		return banners;
	}

	/**
	 * Parses a single message. The JSON key "messageContent" fills the content field.
	 */
	public static InfoMessage preseMyMsg( JSONObject jo ) throws JSONException
	{
		InfoMessage msg = new InfoMessage();
		if ( !jo.isNull( "messageContent" ) )
		{
			msg.setContent( jo.getString( "messageContent" ) );
		}
		if ( !jo.isNull( "title" ) )
		{
			msg.setTitle( jo.getString( "title" ) );
		}
		if ( !jo.isNull( "timeCreated" ) )
		{
			msg.setTimeCreated( jo.getString( "timeCreated" ) );
		}
		if ( !jo.isNull( "id" ) )
		{
			msg.setId( jo.getString( "id" ) );
		}
		if ( !jo.isNull( "infoStatus" ) )
		{
			msg.setInfoStatus( jo.getInt( "infoStatus" ) );
		}
		return msg;
	}

	/**
	 * Pairs each supplierId with its rebateValue. A null array gives null.
	 */
	public static List<GradeList> preaseGradelist( JSONArray jArray ) throws JSONException
	{
		if ( jArray != null )
		{
			List<GradeList> data = new ArrayList<GradeList>();
			for ( int i = 0; i < jArray.length(); i++ )
			{
				JSONObject jo = jArray.getJSONObject( i );
				GradeList gradeList = new GradeList();
				if ( !jo.isNull( "rebateValue" ) )
				{
					gradeList.rebateValue = jo.getDouble( "rebateValue" );
				}
				if ( !jo.isNull( "supplierId" ) )
				{
					gradeList.supplierId = jo.getString( "supplierId" );
				}
				data.add( gradeList );
			}
			return data;
		}
		return null;
	}

	/**
	 * Parses charge records. money and handselMoney are read as doubles, and createTime is kept as
	 * a raw string.
	 */
	public static List<ChargeInfo> getChargeInfo( JSONArray jArray ) throws JSONException
	{
		if ( jArray != null )
		{
			List<ChargeInfo> data = new ArrayList<ChargeInfo>();
			for ( int i = 0; i < jArray.length(); i++ )
			{
				JSONObject jo = jArray.getJSONObject( i );
				ChargeInfo info = new ChargeInfo();
				if ( !jo.isNull( "money" ) )
				{
					info.money = jo.getDouble( "money" );
				}
				if ( !jo.isNull( "handselMoney" ) )
				{
					info.handselMoney = jo.getDouble( "handselMoney" );
				}
				if ( !jo.isNull( "createTime" ) )
				{
					info.createTime = jo.getString( "createTime" );
				}
				if ( !jo.isNull( "id" ) )
				{
					info.id = jo.getString( "id" );
				}
				if ( !jo.isNull( "shopNo" ) )
				{
					info.shopNo = jo.getString( "shopNo" );
				}
				if ( !jo.isNull( "remark" ) )
				{
					info.remark = jo.getString( "remark" );
				}
				if ( !jo.isNull( "creator" ) )
				{
					info.creator = jo.getString( "creator" );
				}
				data.add( info );
			}
			return data;
		}
		return null;
	}

	/**
	 * Parses upgrade options. dataValue, price and rebate are read as doubles, while type and
	 * gradeName stay as text.
	 */
	public static List<UpGradeVO> getUpGradeVO( JSONArray jArray ) throws JSONException
	{
		if ( jArray != null )
		{
			List<UpGradeVO> data = new ArrayList<UpGradeVO>();
			for ( int i = 0; i < jArray.length(); i++ )
			{
				JSONObject jo = jArray.getJSONObject( i );
				UpGradeVO info = new UpGradeVO();
				if ( !jo.isNull( "dataValue" ) )
				{
					info.dataValue = jo.getDouble( "dataValue" );
				}
				if ( !jo.isNull( "price" ) )
				{
					info.price = jo.getDouble( "price" );
				}
				if ( !jo.isNull( "gradeName" ) )
				{
					info.gradeName = jo.getString( "gradeName" );
				}
				if ( !jo.isNull( "id" ) )
				{
					info.id = jo.getString( "id" );
				}
				if ( !jo.isNull( "type" ) )
				{
					info.type = jo.getString( "type" );
				}
				if ( !jo.isNull( "rebate" ) )
				{
					info.rebate = jo.getDouble( "rebate" );
				}
				data.add( info );
			}
			return data;
		}
		return null;
	}
}
