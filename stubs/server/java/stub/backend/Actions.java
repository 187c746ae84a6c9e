// Local stand-in for the app's backend: the actions ("ns!method") of BackendServer, answered from
// the Store. Parameter names, JSON keys and error codes follow notes/server-contract.md: errorCode
// "success" or a readable Chinese message, "10000" when a session-bound action has no session.
package stub.backend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.UUID;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import static stub.backend.Store.a;
import static stub.backend.Store.d;
import static stub.backend.Store.first;
import static stub.backend.Store.has;
import static stub.backend.Store.i;
import static stub.backend.Store.now;
import static stub.backend.Store.num;
import static stub.backend.Store.s;
import static stub.backend.Store.where;

class Actions {

	/** 失败：消息即 errorCode */
	static class Fail extends RuntimeException {
		Fail(String msg) {
			super(msg);
		}
	}

	private final Store st;

	Actions(Store st) {
		this.st = st;
	}

	/** key 为 "ns!method"；未知的接口返回 null */
	JsonObject act(String key, BackendServer.Req q) {
		String ns = key.substring(0, key.indexOf('!')), m = key.substring(key.indexOf('!') + 1);
		JsonObject r = new JsonObject();
		r.addProperty("errorCode", "success");
		try {
			if (q.session != null && !blank(q.p("propertyCompanyId")))
				q.session.propertyCompanyId = q.p("propertyCompanyId");
			boolean known;
			if (ns.equals("login") || ns.equals("register") || ns.equals("sigin"))
				known = account(m, q, r);
			else if (ns.equals("customer") || ns.equals("myCenterAction") || ns.equals("informationcenter") || ns.equals("notification"))
				known = customer(ns + "!" + m, q, r);
			else if (ns.equals("supplier") || ns.equals("businessalliance") || ns.equals("coupon") || ns.equals("memberCard") || ns.equals("promotion"))
				known = supplier(ns + "!" + m, q, r);
			else if (ns.equals("product") || ns.equals("suppliergrade"))
				known = product(m, q, r);
			else if (ns.equals("order") || ns.equals("grade") || ns.equals("unionpay") || ns.equals("loadCmbOrderCodeAction"))
				known = order(ns + "!" + m, q, r);
			else
				known = place(ns + "!" + m, q, r);
			return known ? r : null;
		} catch (Fail f) {
			r = new JsonObject();
			r.addProperty("errorCode", f.getMessage());
			// memberCard!get*CardInfo 的失败原因在 cardInfo 里
			if (ns.equals("memberCard") && m.endsWith("CardInfo"))
				r.addProperty("cardInfo", f.getMessage().equals("10000") ? "请先登录" : f.getMessage());
			return r;
		}
	}

	// ---------------------------------------------------------------- 登录、注册、签到

	private boolean account(String m, BackendServer.Req q, JsonObject r) {
		JsonObject c, j;
		switch (m) {
		case "login":
			// 手机号或会员卡号
			c = st.findBy("customers", "contactMobile", q.p("mobileNumber"));
			if (c == null)
				c = st.findBy("customers", "cardNumber", q.p("mobileNumber"));
			if (c == null || !same(s(c, "_password"), q.p("password")))
				throw new Fail("用户名或密码错误");
			signIn(q, c, r);
			break;
		case "logout":
			if (q.session != null)
				st.sessions.remove(q.session.id);
			break;
		case "regVerifyCode":
			// type 2：找回密码
			phone(q.p("mobileNumber"), "2".equals(q.p("type")));
			if (!"2".equals(q.p("type")))
				inviter(q.p("promotionCode"));
			r.addProperty("verifyCode", sms(q.p("mobileNumber")));
			break;
		case "cardVerify":
			regCard(q.p("cardNumber"));
			break;
		case "register":
		case "cardRegister":
			j = q.obj(m + "Json");
			JsonObject card = m.equals("cardRegister") ? regCard(s(j, "cardNumber")) : null;
			String phone = s(j, "mobileNumber");
			phone(phone, false);
			JsonObject inviter = inviter(s(j, "promotionCode"));
			if (blank(s(j, "password")))
				throw new Fail("密码不能为空");
			checkSms(phone, s(j, "verifyCode"));
			c = new JsonObject();
			String id = st.nextId();
			c.addProperty("id", id);
			c.addProperty("userName", blank(s(j, "userName")) ? phone : s(j, "userName"));
			c.addProperty("contactMobile", phone);
			c.addProperty("sex", blank(s(j, "gender")) ? 3 : i(j, "gender"));
			String b = s(j, "birthday");
			if (b != null && b.matches("\\d{4}-\\d{2}-\\d{2}"))
				c.addProperty("birthday", b + "T00:00:00");
			c.addProperty("cashAmount", 0.0);
			c.addProperty("creditPoint", 0);
			if (card != null) {
				c.addProperty("cardNumber", s(card, "cardNumber"));
				card.addProperty("_customerId", id);
			}
			for (String k : new String[] { "customeralliances", "customeraddresses", "customerfollows", "hotareaCustomers" })
				c.add(k, new JsonArray());
			c.addProperty("_password", s(j, "password"));
			c.addProperty("_promotionCode", "YQ" + id);
			st.add("customers", c);
			if (inviter != null) {
				inviter.addProperty("cashAmount", d(inviter, "cashAmount") + 5);
				flow(inviter, 5, 0, "邀请好友注册奖励", 5, null);
			}
			signIn(q, c, r);
			break;
		case "forgetPass":
			j = q.obj("forgetPassJson");
			c = phone(s(j, "mobileNumber"), true);
			if (blank(s(j, "password")))
				throw new Fail("密码不能为空");
			checkSms(s(j, "mobileNumber"), s(j, "verifyCode"));
			c.addProperty("_password", s(j, "password"));
			signIn(q, c, r);
			break;
		case "sigin":
			c = me(q);
			q.obj("siginJson");
			String today = now().substring(0, 10);
			if (today.equals(s(c, "_signDate")))
				throw new Fail("10003");
			c.addProperty("_signDate", today);
			c.addProperty("creditPoint", i(c, "creditPoint") + 5);
			r.addProperty("msg", "签到成功，获得5积分");
			break;
		default:
			return false;
		}
		return true;
	}

	/** 格式正确、已注册（registered）或尚未注册的手机号；答出它的顾客 */
	private JsonObject phone(String phone, boolean registered) {
		if (phone == null || !phone.matches("1\\d{10}"))
			throw new Fail("手机号格式不正确");
		JsonObject c = st.findBy("customers", "contactMobile", phone);
		if (registered && c == null)
			throw new Fail("该手机号尚未注册");
		if (!registered && c != null)
			throw new Fail("该手机号已注册");
		return c;
	}

	/** 邀请码的主人；没填时 null */
	private JsonObject inviter(String promo) {
		JsonObject c = blank(promo) ? null : st.findBy("customers", "_promotionCode", promo);
		if (!blank(promo) && c == null)
			throw new Fail("邀请码不存在");
		return c;
	}

	private JsonObject regCard(String no) {
		JsonObject card = st.findBy("regCards", "cardNumber", no);
		if (card == null)
			throw new Fail("会员卡号不存在");
		if (s(card, "_customerId") != null)
			throw new Fail("该会员卡已注册");
		return card;
	}

	/** 发短信验证码（本地替身只记下并打印） */
	private String sms(String phone) {
		String code = st.digits(6);
		st.smsCodes.put(phone, code);
		System.out.println("[backend] SMS " + phone + ": " + code);
		return code;
	}

	private void checkSms(String phone, String code) {
		String sent = st.smsCodes.get(phone);
		if (sent == null || !sent.equals(code))
			throw new Fail("验证码错误");
		st.smsCodes.remove(phone);
	}

	/** 登录、注册成功：开新会话（BackendServer 随即设 Cookie），答出顾客 */
	private void signIn(BackendServer.Req q, JsonObject c, JsonObject r) {
		if (q.session != null)
			st.sessions.remove(q.session.id);
		q.session = new Store.Session();
		q.session.id = UUID.randomUUID().toString().replace("-", "").toUpperCase();
		q.session.customerId = s(c, "id");
		st.sessions.put(q.session.id, q.session);
		r.add("customer", pub(c));
	}

	/** 当前会话的顾客；没有会话时 "10000" */
	private JsonObject me(BackendServer.Req q) {
		JsonObject c = q.session == null ? null : st.find("customers", q.session.customerId);
		if (c == null)
			throw new Fail("10000");
		return c;
	}

	// ---------------------------------------------------------------- 个人中心

	private boolean customer(String key, BackendServer.Req q, JsonObject r) {
		JsonObject c = me(q), j, o;
		String cid = s(c, "id");
		List<JsonObject> l;
		switch (key) {
		case "customer!updatePassword":
			j = q.obj("updateJson");
			if (!same(s(c, "_password"), s(j, "oldpwd")))
				throw new Fail("原密码错误");
			if (blank(s(j, "newpwd")))
				throw new Fail("新密码不能为空");
			c.addProperty("_password", s(j, "newpwd"));
			break;
		case "customer!updateBirthday":
			String b = s(q.obj("CustomerJson"), "birthday");
			if (b == null || !b.matches("\\d{4}-\\d{2}-\\d{2}"))
				throw new Fail("生日格式不正确");
			c.addProperty("birthday", b + "T00:00:00");
			break;
		case "customer!updateSex":
			String sex = s(q.obj("CustomerJson"), "sex");
			if (sex == null || !sex.matches("[123]"))
				throw new Fail("性别不正确");
			c.addProperty("sex", Integer.parseInt(sex));
			break;
		case "customer!updateUserName":
			String n = s(q.obj("CustomerJson"), "username");
			if (blank(n) || n.length() > 20)
				throw new Fail("昵称不能为空且不能超过20个字");
			c.addProperty("userName", n);
			break;
		case "customer!AddMyCustomerAddress":
			j = q.obj("CustomerJson");
			checkAddress(j);
			o = new JsonObject();
			o.addProperty("id", st.nextId());
			o.addProperty("description", "");
			copy(j, o, "customerName", "telephone", "customerAddress");
			a(c, "customeraddresses").add(o);
			r.addProperty("addressId", s(o, "id"));
			break;
		case "customer!updateAddress":
			j = q.obj("addressJSON");
			o = address(c, s(j, "id"));
			checkAddress(j);
			copy(j, o, "customerName", "telephone", "customerAddress");
			break;
		case "customer!deleteAddress":
			a(c, "customeraddresses").remove(address(c, q.p("addressId")));
			break;
		case "customer!loadMyAccountBalance":
			r.addProperty("cashAmount", d(c, "cashAmount"));
			break;
		case "customer!loadMyConpon":
			l = "2".equals(q.p("conponStatus")) ? usableCoupons(cid) : st.where("mycoupons", "_customerId", cid);
			List<JsonObject> sups = new ArrayList<JsonObject>();
			for (JsonObject mc : l) {
				o = st.find("suppliers", s(mc, "supplierId"));
				if (o != null && !sups.contains(o))
					sups.add(o);
			}
			o = new JsonObject();
			o.add("mycoupons", pubs(l));
			o.add("suppliers", suppliers(sups));
			r.add("mycouponVO", o);
			break;
		case "customer!loadMyOrders":
		case "customer!loadMyOrder":
			r.add("ordersList", orders(cid, q.p("orderStatus"), q));
			break;
		case "customer!loadMyMemberCard":
			JsonArray cards = new JsonArray();
			for (JsonObject card : st.where("memberCards", "_customerId", cid)) {
				o = new JsonObject();
				o.add("membercard", pub(card));
				o.add("supplier", supplier(st.find("suppliers", s(card, "_shopNo"))));
				cards.add(o);
			}
			r.add("myMemberCardVOs", cards);
			break;
		case "customer!loadConsumerRecords":
			o = mine("memberCards", q.p("memberCardId"), cid, "会员卡不存在");
			r.add("consumerrecordses", pubs(newest(st.where("consumerrecords", "membercardId", s(o, "id")), "consumeTime")));
			break;
		case "customer!loadCustomerBiLLFlow":
			r.add("customerlbillflowList", pubs(page(newest(st.where("billflows", "_customerId", cid), "timeCreated"), q)));
			break;
		case "customer!evaluateSupplierAndProducts":
			evaluate(c, q.json("jsonStr", 2).getAsJsonArray(), q.remote);
			break;
		case "customer!validatePasswordPayHas":
			if (s(c, "_passwordPay") == null)
				throw new Fail("您还未设置支付密码");
			break;
		case "customer!validatePassword":
			if (!same(s(c, "_password"), q.p("passwordLogin")))
				throw new Fail("登录密码错误");
			sms(s(c, "contactMobile"));
			q.session.payCodeOk = false;
			break;
		case "customer!validatePasswordPayCode":
			checkSms(s(c, "contactMobile"), q.p("passwordPayCodeSms"));
			q.session.payCodeOk = true;
			break;
		case "customer!updatePasswordPay":
			if (!q.session.payCodeOk)
				throw new Fail("请先验证短信验证码");
			if (blank(q.p("passwordPay")))
				throw new Fail("支付密码不能为空");
			c.addProperty("_passwordPay", q.p("passwordPay"));
			q.session.payCodeOk = false;
			break;
		case "customer!loadInfoCenter":
			r.add("informationcenterList", pubs(page(newest(notes("informationcenters", cid, null, null), "timeCreated"), q)));
			break;
		case "customer!queryInformationcenterById":
			r.add("informationcenter", pub(mine("informationcenters", q.p("informationcenterId"), cid, "消息不存在")));
			break;
		case "customer!loadmypropertyNotice":
			r.add("customerPropertyNotifications", pubs(page(newest(notes("propertyNotices", cid, q.p("propertyCompanyId"), null), "timeCreated"), q)));
			break;
		case "customer!queryPropertyNoticeById":
			r.add("customerPropertyNotification", pub(mine("propertyNotices", q.p("customerPropertyNotificationId"), cid, "通知不存在")));
			break;
		case "customer!countPropertyNotification":
			r.addProperty("notificationNum", notes("propertyNotices", cid, q.p("propertyCompanyId"), blank(q.p("infoStatus")) ? "1" : q.p("infoStatus")).size());
			break;
		case "myCenterAction!locadMyCenter":
			r.addProperty("waiteSendNum", countOrders(cid, 1));
			r.addProperty("waiteRecivenNum", countOrders(cid, 8));
			r.addProperty("waitePayedNum", countOrders(cid, 5));
			r.addProperty("waiteRedNum", countOrders(cid, 0));
			r.addProperty("inBackMoneyNum", countOrders(cid, 4));
			r.addProperty("myNewsTotal", notes("informationcenters", cid, null, "1").size());
			r.addProperty("myCouponTotal", usableCoupons(cid).size());
			r.addProperty("myMenberCards", st.where("memberCards", "_customerId", cid).size());
			break;
		case "informationcenter!updateInfoStatus":
			j = q.obj("jsonStr");
			setStatus("informationcenters", a(j, "informationcenterIds"), cid, s(j, "newInfoStatus"));
			break;
		case "notification!updateNoteStatus":
			j = q.json("jsonStr", 0).getAsJsonObject();
			setStatus("propertyNotices", a(j, "noteIds"), cid, s(j, "newInfoStatus"));
			break;
		default:
			return false;
		}
		return true;
	}

	private JsonObject address(JsonObject c, String id) {
		JsonObject o = item(a(c, "customeraddresses"), "id", id);
		if (o == null)
			throw new Fail("地址不存在");
		return o;
	}

	private void checkAddress(JsonObject j) {
		if (blank(s(j, "customerName")))
			throw new Fail("请输入收件人名字");
		if (blank(s(j, "telephone")))
			throw new Fail("请输入联系电话");
		if (blank(s(j, "customerAddress")))
			throw new Fail("请输入详细地址");
	}

	private List<JsonObject> usableCoupons(String cid) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject mc : st.where("mycoupons", "_customerId", cid))
			if (i(mc, "couponStatus") == 2 && now().compareTo(s(mc, "validEndTime")) <= 0)
				l.add(mc);
		return l;
	}

	private int countOrders(String cid, int status) {
		return where(st.where("orders", "_customerId", cid), "orderStatus", String.valueOf(status)).size();
	}

	/** 顾客未删除（infoStatus≠2）的消息；pc、status 不为空时只要该物业、该状态的 */
	private List<JsonObject> notes(String table, String cid, String pc, String status) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject o : st.where(table, "_customerId", cid))
			if (i(o, "infoStatus") != 2 && (blank(pc) || pc.equals(s(o, "_propertyCompanyId")))
					&& (status == null || status.equals(s(o, "infoStatus"))))
				l.add(o);
		return l;
	}

	private void setStatus(String table, JsonArray ids, String cid, String status) {
		if (status == null || !status.matches("[123]"))
			throw new Fail("状态不正确");
		if (ids.size() == 0)
			throw new Fail("请选择至少一项！");
		for (JsonElement id : ids)
			mine(table, id.getAsString(), cid, "记录不存在").addProperty("infoStatus", Integer.parseInt(status));
	}

	/** 表中属于该顾客的一条记录 */
	private JsonObject mine(String table, String id, String cid, String missing) {
		JsonObject o = st.find(table, id);
		if (o == null || !cid.equals(s(o, "_customerId")))
			throw new Fail(missing);
		return o;
	}

	private void evaluate(JsonObject c, JsonArray rows, String ip) {
		if (rows.size() == 0)
			throw new Fail("评价内容不能为空");
		JsonObject order = mine("orders", s(rows.get(0).getAsJsonObject(), "ordersId"), s(c, "id"), "订单不存在");
		if (i(order, "orderStatus") != 0)
			throw new Fail("该订单不能评价");
		String sid = s(order, "_supplierId");
		for (JsonElement e : rows) {
			JsonObject row = e.getAsJsonObject(), g = new JsonObject();
			String grade = s(row, "grade");
			if (grade == null || !grade.matches("[1-5]"))
				throw new Fail("评分不正确");
			copy(row, g, "content", "grade", "gradeType");
			g.addProperty("currentIP", ip);
			g.addProperty("timeCreated", now());
			g.add("supplierGrades", new JsonArray());
			g.addProperty("_supplierId", sid);
			if ("2".equals(s(row, "gradeType")))
				g.addProperty("_productId", s(row, "id"));
			g.addProperty("_customerId", s(c, "id"));
			g.addProperty("_ordersId", s(order, "id"));
			st.add("grades", g);
		}
		order.addProperty("orderStatus", 2);
		double sum = 0;
		int n = 0;
		for (JsonObject g : st.where("grades", "_supplierId", sid))
			if ("1".equals(s(g, "gradeType"))) {
				sum += d(g, "grade");
				n++;
			}
		st.find("suppliers", sid).addProperty("gradePoint", Math.round(sum / n * 10) / 10.0);
	}

	// ---------------------------------------------------------------- 商家、优惠券、会员卡、促销

	private boolean supplier(String key, BackendServer.Req q, JsonObject r) {
		JsonObject s, o, c, prog, card;
		JsonArray arr;
		List<JsonObject> l = new ArrayList<JsonObject>();
		String area = q.p("hotAreaId"), name;
		switch (key) {
		case "supplier!loadSupplier":
			r.add("supplier", supplier(sup(q.p("supplierId"))));
			break;
		case "supplier!homePage":
			String kw = q.p("keyWord", 1), cat = q.p("categoryId"), pos = q.p("position");
			area = q.p("hotareaId");
			for (JsonObject x : st.list("suppliers"))
				if ((blank(area) || has(a(x, "_hotAreaIds"), area)) && (blank(kw) || matches(x, kw))
						&& (blank(cat) || cat.equals(s(x, "2".equals(q.p("categoryType")) ? "_cat2" : "_cat1")))
						&& (blank(pos) || pos.equals(s(x, "_position"))))
					l.add(x);
			r.add("supplierVO", vos(page(nearest(l, q), q), q));
			break;
		case "supplier!queryHotSupplier":
			r.add("supplierVO", vos(nearest(where(inArea(area), "_isHot", "1"), q), q));
			break;
		case "supplier!loadPosition":
			r.add("communityclassificationList", pubs(st.where("positions", "hotareaId", q.p("hotareaId"))));
			break;
		case "supplier!getAllSupplierBySupplierName":
			name = q.p("companyName", 1);
			String alliance = q.p("allianceId");
			for (JsonObject x : st.list("suppliers"))
				if ((blank(alliance) || has(a(x, "_allianceIds"), alliance)) && (blank(name) || s(x, "companyName").contains(name)))
					l.add(x);
			r.add("supplierList", suppliers(page(l, q)));
			break;
		case "supplier!getSupplierByAllianceIdAndSecondCategoryId":
			r.add("supplierList", suppliers(where(tagged("_allianceIds", q.p("allianceId")), "_cat2", q.p("secondCategoryId"))));
			break;
		case "supplier!loadSupplierBySCategory":
		case "supplier!loadSupplierByFCategory":
			boolean fc = key.endsWith("FCategory");
			r.add("supplierList", suppliers(where(inArea(area), fc ? "_cat1" : "_cat2", q.p(fc ? "fcategoryId" : "scategoryId"))));
			break;
		case "supplier!querySubbranchByShopNo":
			arr = new JsonArray();
			for (JsonObject x : page(nearest(st.where("suppliers", "_shopNo", q.p("shopNo")), q), q)) {
				o = supplier(x);
				o.addProperty("distance", distance(x, q));
				arr.add(o);
			}
			r.add("supplierVOs", arr);
			break;
		case "supplier!getSCategoryByHotArea":
		case "supplier!cityClassification":
			arr = new JsonArray();
			for (JsonObject x : st.list("scategories"))
				if ((blank(q.p("fcategoryId")) || q.p("fcategoryId").equals(s(x, "id")))
						&& (key.endsWith("cityClassification") || blank(area) || !where(inArea(area), "_cat1", s(x, "id")).isEmpty()))
					arr.add(pub(x));
			r.add("sfirstcategoryList", arr);
			break;
		case "supplier!getBannerByHotArea":
			for (JsonObject x : st.where("banners", "_hbtype", q.p("hbtype")))
				if (s(x, "_hotAreaId") == null || s(x, "_hotAreaId").equals(area))
					l.add(x);
			r.add("bannerList", pubs(l));
			break;
		case "supplier!loadUrlByBannerId":
			o = get("banners", q.p("bannerId"), "广告不存在");
			r.addProperty("url", s(o, "_html") == null ? "" : s(o, "_html"));
			r.addProperty("title", s(o, "_title"));
			r.addProperty("link", s(o, "_link"));
			break;
		case "supplier!loadActivityBySupplier":
			s = sup(q.p("supplierId"));
			r.addProperty("activity", s(s, "_activity") == null ? "" : s(s, "_activity"));
			break;
		case "supplier!loadCouponBySupplier":
			s = sup(q.p("supplierId"));
			c = q.session == null ? null : st.find("customers", q.session.customerId);
			o = new JsonObject();
			o.addProperty("sfirstName", cats(s)[0]);
			o.addProperty("ssecondName", cats(s)[1]);
			arr = new JsonArray();
			for (JsonObject x : st.where("coupons", "_supplierId", s(s, "id")))
				if (now().compareTo(s(x, "validEndTime")) <= 0) {
					JsonObject e = new JsonObject(), mc = c == null ? null : received(s(c, "id"), s(x, "id"));
					e.addProperty("type", mc == null ? 2 : 1);
					if (mc != null)
						e.addProperty("code", s(mc, "code"));
					e.add("coupon", pub(x));
					arr.add(e);
				}
			o.add("couponVOList", arr);
			r.add("supplierCouponVO", o);
			break;
		case "supplier!favorite":
		case "supplier!cancelFav":
			c = me(q);
			JsonObject j = q.obj("SupplierJson");
			String id = s(j, "followObjectId"), type = s(j, "followType");
			o = "1".equals(type) ? st.find("suppliers", id) : "2".equals(type) || "3".equals(type) ? st.find("psyscats", id) : null;
			if (o == null || (!"1".equals(type) && i(o, "_level") != Integer.parseInt(type) + 1))
				throw new Fail("关注对象不存在");
			arr = a(c, "customerfollows");
			JsonObject f = null;
			for (JsonElement e : arr)
				if (id.equals(s(e.getAsJsonObject(), "followObjectId")) && type.equals(s(e.getAsJsonObject(), "followType")))
					f = e.getAsJsonObject();
			if (key.endsWith("cancelFav")) {
				if (f != null)
					arr.remove(f);
			} else if (f == null) {
				f = new JsonObject();
				f.addProperty("followType", Integer.parseInt(type));
				f.addProperty("followObjectId", id);
				arr.add(f);
			}
			break;
		case "supplier!getPSystemCategory":
			boolean one = "1".equals(q.p("psysCateType"));
			if (!one && !"3".equals(q.p("psysCateType")))
				throw new Fail("分类级别不正确");
			arr = new JsonArray();
			for (JsonObject x : one ? where(st.list("psyscats"), "_level", "1") : where(st.where("psyscats", "_parentId", q.p("psysCateId")), "_level", "3")) {
				if (one && !blank(area) && !sysCatInArea(s(x, "id"), area))
					continue;
				o = new JsonObject();
				o.add(one ? "pfirstSystemCategory" : "pthirdSystemCategory", syscat(x));
				JsonArray kids = new JsonArray();
				for (JsonObject k : st.where("psyscats", "_parentId", s(x, "id")))
					kids.add(syscat(k));
				o.add(one ? "psecondSystemCategories" : "pfourthSystemCategories", kids);
				arr.add(o);
			}
			r.add(one ? "firstSecondSystemCategoryVOs" : "thirdFouthSystemCategoryVOs", arr);
			break;
		case "businessalliance!querySupplierCategoryAndNum":
			l = tagged("_allianceIds", q.p("businessallianceId"));
			arr = new JsonArray();
			for (JsonObject x : st.list("scategories")) {
				int n = where(l, "_cat1", s(x, "id")).size();
				if (n == 0)
					continue;
				o = new JsonObject();
				o.addProperty("categoryName", s(x, "cnameCn"));
				o.addProperty("supplierNum", n);
				JsonArray kids = new JsonArray();
				for (JsonElement e : a(x, "ssecondcategories")) {
					JsonObject k = new JsonObject();
					k.addProperty("categoryID", s(e.getAsJsonObject(), "id"));
					k.addProperty("categoryName", s(e.getAsJsonObject(), "cnameCn"));
					k.addProperty("supplierNum", where(l, "_cat2", s(e.getAsJsonObject(), "id")).size());
					kids.add(k);
				}
				o.add("sCategoryVOs", kids);
				arr.add(o);
			}
			r.add("sCategoryVOs", arr);
			break;
		case "coupon!receiveCoupon":
			c = me(q);
			o = get("coupons", q.p("couponId"), "优惠券不存在");
			if (now().compareTo(s(o, "validEndTime")) > 0)
				throw new Fail("优惠券已过期");
			if (received(s(c, "id"), s(o, "id")) != null)
				throw new Fail("您已经领取过该优惠券");
			if (st.where("mycoupons", "_couponId", s(o, "id")).size() >= i(o, "_total"))
				throw new Fail("优惠券已被领完");
			JsonObject mc = new JsonObject();
			mc.addProperty("id", st.nextId());
			mc.addProperty("code", st.digits(12));
			mc.addProperty("supplierId", s(o, "_supplierId"));
			mc.addProperty("couponType", i(o, "ctype"));
			copy(o, mc, "ccontent", "description", "validBeginTime", "validEndTime");
			mc.addProperty("companyName", s(st.find("suppliers", s(o, "_supplierId")), "companyName"));
			mc.addProperty("couponStatus", 2);
			for (String k : new String[] { "discountPercent", "upAmount", "minusAmount", "vouchersValue" })
				mc.addProperty(k, d(o, k));
			mc.addProperty("_customerId", s(c, "id"));
			mc.addProperty("_couponId", s(o, "id"));
			st.add("mycoupons", mc);
			r.add("mycoupon", pub(mc));
			break;
		case "memberCard!getNewCardInfo":
		case "memberCard!getMemberCardInfo":
			c = me(q);
			s = sup(q.p("supplierId"));
			// 未开通会员卡的商家：领卡（支付前也取）答成功，不带 cardInfo
			if (key.endsWith("getNewCardInfo") && st.findBy("cardPrograms", "_shopNo", s(s, "_shopNo")) == null)
				break;
			prog = program(s);
			card = myCard(s(c, "id"), s(s, "_shopNo"));
			if (card == null && key.endsWith("getMemberCardInfo"))
				throw new Fail("您还没有该商家的会员卡，请先领取");
			if (card == null) {
				card = new JsonObject();
				card.addProperty("cardNum", "88" + st.digits(10));
				card.addProperty("cashAmount", 0.0);
				card.addProperty("creditPoint", 0);
				card.addProperty("levelName", s(prog, "gradeName"));
				card.addProperty("_customerId", s(c, "id"));
				card.addProperty("_shopNo", s(s, "_shopNo"));
				card.addProperty("_rebate", d(prog, "rebate"));
				st.add("memberCards", card);
			}
			o = new JsonObject();
			JsonObject shop = st.find("suppliers", s(card, "_shopNo"));
			o.addProperty("id", s(card, "id"));
			o.addProperty("cardNo", s(card, "cardNum"));
			o.addProperty("gradeName", s(card, "levelName"));
			o.addProperty("shopNo", s(shop, "id"));
			o.addProperty("shopName", s(shop, "companyName"));
			o.addProperty("supplierId", s(shop, "id"));
			o.addProperty("supplierName", s(shop, "companyName"));
			copy(prog, o, "remark", "cardType", "ratio", "chargeTag", "upgrade", "supplierStatus");
			o.addProperty("rebate", d(card, "_rebate"));
			o.addProperty("point", i(card, "creditPoint"));
			o.addProperty("cashAmount", d(card, "cashAmount"));
			o.addProperty("hasSubbranch", st.where("suppliers", "_shopNo", s(shop, "id")).size() > 1);
			r.add("cardInfo", o);
			break;
		case "memberCard!getChargeInfo":
			r.add("chargeInfo", pub(a(program(sup(q.p("supplierId"))), "chargeInfo")));
			break;
		case "memberCard!getUpgradeInfo":
			r.add("upgradeInfo", pub(a(program(sup(q.p("supplierId"))), "upgradeInfo")));
			break;
		case "promotion!searchAlliancebusinessdiscount":
			r.add("allianceBusinessDiscount", pubs(st.where("allianceDiscounts", "allianceType", q.p("allianceId"))));
			break;
		case "promotion!queryPromotionnewsById":
			r.add("promotionnews", withSupplier(Arrays.asList(get("promotionnews", q.p("promotionnewId"), "促销信息不存在"))).get(0));
			break;
		case "promotion!searchProNewsBykeyword":
		case "promotion!loadProNewsByscategoryId":
		case "promotion!loadProNewsByhotAreaId":
			String word = q.p("keyword"), sc = q.p("scategoryId");
			for (JsonObject x : newest(st.list("promotionnews"), "pbeginTime")) {
				s = st.find("suppliers", s(x, "_supplierId"));
				if (s != null && (blank(area) || has(a(s, "_hotAreaIds"), area))
						&& (!key.endsWith("keyword") || blank(word) || (s(x, "ptopic") + s(x, "pcontent") + s(s, "companyName")).contains(word))
						&& (!key.endsWith("scategoryId") || String.valueOf(sc).equals(s(s, "_cat1")) || String.valueOf(sc).equals(s(s, "_cat2"))))
					l.add(x);
			}
			r.add("promottionnewses", withSupplier(page(l, q)));
			break;
		default:
			return false;
		}
		return true;
	}

	private JsonObject sup(String id) {
		return get("suppliers", id, "商家不存在");
	}

	/** 表中的一条记录；没有时以 missing 失败 */
	private JsonObject get(String table, String id, String missing) {
		JsonObject o = st.find(table, id);
		if (o == null)
			throw new Fail(missing);
		return o;
	}

	private JsonObject program(JsonObject s) {
		JsonObject prog = st.findBy("cardPrograms", "_shopNo", s(s, "_shopNo"));
		if (prog == null)
			throw new Fail("该商家暂未开通会员卡");
		return prog;
	}

	private JsonObject myCard(String cid, String shopNo) {
		return first(where(st.where("memberCards", "_customerId", cid), "_shopNo", shopNo));
	}

	private JsonObject received(String cid, String couponId) {
		return first(where(st.where("mycoupons", "_customerId", cid), "_couponId", couponId));
	}

	private List<JsonObject> inArea(String area) {
		return tagged("_hotAreaIds", area);
	}

	/** 数组 key（_hotAreaIds、_allianceIds）里有 id 的商家 */
	private List<JsonObject> tagged(String key, String id) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject x : st.list("suppliers"))
			if (id != null && has(a(x, key), id))
				l.add(x);
		return l;
	}

	private boolean matches(JsonObject s, String kw) {
		return (s(s, "companyName") + " " + cats(s)[0] + " " + cats(s)[1]).contains(kw);
	}

	/** 商家的一级、二级分类名（没有时 ""） */
	private String[] cats(JsonObject s) {
		JsonObject c1 = st.find("scategories", s(s, "_cat1"));
		JsonObject c2 = c1 == null ? null : item(a(c1, "ssecondcategories"), "id", s(s, "_cat2"));
		return new String[] { c1 == null ? "" : s(c1, "cnameCn"), c2 == null ? "" : s(c2, "cnameCn") };
	}

	private boolean sysCatInArea(String catId, String area) {
		for (JsonObject s : inArea(area))
			for (JsonObject p : st.where("products", "_supplierId", s(s, "id")))
				if (has(a(p, "_psys"), catId))
					return true;
		return false;
	}

	private JsonObject syscat(JsonObject x) {
		JsonObject o = new JsonObject();
		int level = i(x, "_level");
		String[] names = { "", "pfirstCName", "psecondCName", "pthirdCName", "pfourthCName" };
		o.addProperty("id", s(x, "id"));
		o.addProperty(names[level], s(x, "name"));
		o.addProperty("pcDescription", s(x, "pcDescription"));
		if (level == 2 || level == 4)
			o.addProperty(level == 2 ? "PFirstSysCate_id" : "PThirdSysCate_id", s(x, "_parentId"));
		return o;
	}

	/** 完整的商家（JsonPase.getSupplierFromJson 读的键） */
	private JsonObject supplier(JsonObject s) {
		JsonObject o = pub(s);
		o.add("supplieralliances", alliances(s));
		return o;
	}

	private JsonArray suppliers(List<JsonObject> l) {
		JsonArray arr = new JsonArray();
		for (JsonObject s : l)
			arr.add(supplier(s));
		return arr;
	}

	private JsonArray alliances(JsonObject s) {
		JsonArray arr = new JsonArray();
		for (JsonElement e : a(s, "_allianceIds")) {
			JsonObject al = st.find("alliances", e.getAsString()), u = new JsonObject();
			u.addProperty("businessAllianceId", e.getAsString());
			copy(al, u, "allianceName", "alliancePublish");
			arr.add(u);
		}
		return arr;
	}

	/** 列表用的 SupplierVO，distance 按 longitude/latitude 算 */
	private JsonArray vos(List<JsonObject> l, BackendServer.Req q) {
		JsonArray arr = new JsonArray();
		for (JsonObject s : l) {
			JsonObject o = new JsonObject(), c = new JsonObject();
			copy(s, o, "id", "companyName", "brandPic");
			// 公里数，列表（ASupAdapter）在后面加 "km"
			o.addProperty("distance", String.format("%.2f", meters(s, q) / 1000));
			o.addProperty("longitude", d(s, "slongitude"));
			o.addProperty("latitude", d(s, "slatitude"));
			c.addProperty("amount", d(s, "couponsPrice"));
			c.addProperty("giftNum", i(s, "giftCouponNumber"));
			c.addProperty("num", i(s, "promotionStatus"));
			o.add("CouponNumberVO", c);
			o.add("allianceIds", a(s, "_allianceIds").deepCopy());
			arr.add(o);
		}
		return arr;
	}

	/** 去掉内部键的记录，各带上它的商家（_supplierId） */
	private JsonArray withSupplier(List<JsonObject> l) {
		JsonArray arr = new JsonArray();
		for (JsonObject x : l) {
			JsonObject o = pub(x), s = st.find("suppliers", s(x, "_supplierId"));
			if (s != null)
				o.add("supplier", supplier(s));
			arr.add(o);
		}
		return arr;
	}

	/** s（slatitude、slongitude）到请求的 latitude、longitude 的距离（米） */
	private static double meters(JsonObject s, BackendServer.Req q) {
		double r = Math.toRadians(1), lat1 = d(s, "slatitude"), lat2 = num(q.p("latitude"));
		double a = Math.sin((lat2 - lat1) * r / 2), b = Math.sin((num(q.p("longitude")) - d(s, "slongitude")) * r / 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(a * a + Math.cos(lat1 * r) * Math.cos(lat2 * r) * b * b));
	}

	private static String distance(JsonObject s, BackendServer.Req q) {
		double m = meters(s, q);
		return m < 1000 ? Math.round(m) + "m" : String.format("%.1fkm", m / 1000);
	}

	private static List<JsonObject> nearest(List<JsonObject> l, final BackendServer.Req q) {
		List<JsonObject> r = new ArrayList<JsonObject>(l);
		Collections.sort(r, new Comparator<JsonObject>() {
			public int compare(JsonObject a, JsonObject b) {
				return Double.compare(meters(a, q), meters(b, q));
			}
		});
		return r;
	}

	// ---------------------------------------------------------------- 商品、评价

	private boolean product(String m, BackendServer.Req q, JsonObject r) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		String area = q.p("hotAreaId"), sid = q.p("supplierId");
		boolean platform = false;
		switch (m) {
		case "loadHotProductBySupplier":
			l = where(st.where("products", "_supplierId", sid), "_isHot", "1");
			break;
		case "loadProductBySupplier":
			l = page(st.where("products", "_supplierId", sid), q);
			break;
		case "searchProductBykeyword":
			l = named(st.where("products", "_supplierId", sid), "pname", q.p("keyword"));
			break;
		case "loadProductByPCCategory":
			l = st.where("products", "_pcCategoryId", q.p("PCCategoryId"));
			break;
		case "loadPCCategoryBySupplier":
			r.add("productcustomcategorys", pubs(st.where("pccategories", "_supplierId", sid)));
			return true;
		case "loadProductByhotArea":
		case "loadProductBypSysCategory":
		case "searchProductByHotArea":
		case "loadProductByKeyWord":
			platform = true;
			String kw = m.equals("loadProductByKeyWord") ? q.p("keyWord", 1) : m.equals("searchProductByHotArea") ? q.p("keyword", 1) : null;
			int level = m.equals("loadProductBypSysCategory") ? (int) num(q.p("psysCateType")) : 0;
			for (JsonObject x : st.list("products")) {
				JsonObject s = st.find("suppliers", s(x, "_supplierId"));
				JsonArray sys = a(x, "_psys");
				if (s != null && (blank(area) || has(a(s, "_hotAreaIds"), area)) && (blank(kw) || s(x, "pname").contains(kw))
						&& (level == 0 || (level <= sys.size() && sys.get(level - 1).getAsString().equals(q.p("psysCateId")))))
					l.add(x);
			}
			// 这两个接口 ProuuctListActivity 的页码从 0 起
			if (kw == null)
				l = page(l, q, 0);
			break;
		case "loadProductById":
			r.add("product", pub(get("products", q.p("productId"), "商品不存在")));
			return true;
		case "loadPicById":
			r.add("productPicBooks", pub(a(get("products", q.p("productId"), "商品不存在"), "_pictures")));
			return true;
		case "querySupplierGrade":
			l = blank(q.p("productId")) ? where(st.where("grades", "_supplierId", sid), "gradeType", "1")
					: st.where("grades", "_productId", q.p("productId"));
			r.addProperty("totalCount", l.size());
			r.add("supplierGrades", pubs(page(newest(l, "timeCreated"), q)));
			return true;
		default:
			return false;
		}
		r.add("productList", platform ? withSupplier(l) : pubs(l));
		return true;
	}

	// ---------------------------------------------------------------- 订单、支付

	private boolean order(String key, BackendServer.Req q, JsonObject r) {
		if (key.equals("order!loadPayType")) {
			r.add("operatorspaytypeList", pubs(st.where("payTypes", "operatorsType", q.p("operatorType"))));
			return true;
		}
		JsonObject c = me(q), j, o;
		String cid = s(c, "id");
		JsonArray arr;
		switch (key) {
		case "order!submitOrder":
			r.add("orderList", submit(c, q.obj("orderJson")));
			break;
		case "order!cancelOrder":
			o = mine("orders", q.p("orderId", 2), cid, "订单不存在");
			int status = i(o, "orderStatus");
			if (status == 5 || (status == 1 && i(o, "paymentMethod") == 1))
				o.addProperty("orderStatus", 3);
			else if (status == 1)
				o.addProperty("orderStatus", 4); // 已在线付款：退款待商家确认
			else
				throw new Fail("该订单当前状态不能取消");
			JsonObject mc = st.find("mycoupons", s(o, "_mycouponId"));
			if (mc != null && i(o, "orderStatus") == 3)
				mc.addProperty("couponStatus", 2);
			break;
		case "order!membercardPay":
			j = q.obj("orderJson");
			JsonObject card = mine("memberCards", s(j, "membercardId"), cid, "会员卡不存在"), s = sup(s(j, "supplierId"));
			if (!same(s(card, "_shopNo"), s(s, "_shopNo")))
				throw new Fail("该商家不支持此会员卡");
			if (s(c, "_passwordPay") == null)
				throw new Fail("您还未设置支付密码");
			if (!same(s(c, "_passwordPay"), s(j, "passwordPay")))
				throw new Fail("支付密码错误");
			double money = d(j, "thirdPartyPaymentMoney");
			if (money <= 0)
				throw new Fail("请输入正确的消费金额");
			if (d(card, "cashAmount") < money)
				throw new Fail("会员卡余额不足");
			card.addProperty("cashAmount", round(d(card, "cashAmount") - money));
			o = new JsonObject();
			o.addProperty("membercardId", s(card, "id"));
			o.addProperty("consume", money);
			o.addProperty("balance", d(card, "cashAmount"));
			o.addProperty("description", "会员卡买单");
			o.addProperty("consumeTime", now());
			o.addProperty("consumerName", s(s, "companyName"));
			o.addProperty("consumerType", "2");
			st.add("consumerrecords", o);
			// 在线支付选了会员卡（006）：这家商家、这笔金额的待付支付单就此付清
			for (JsonObject b : st.where("bigorders", "_customerId", cid)) {
				if (!"unpaid".equals(s(b, "_status")) || !"006".equals(s(b, "_paymentTypeId")) || d(b, "_amount") != round(money))
					continue;
				List<JsonObject> due = new ArrayList<JsonObject>();
				for (JsonElement id : a(b, "_orderIds")) {
					JsonObject x = st.find("orders", id.getAsString());
					if (x != null && i(x, "orderStatus") == 5 && s(s, "id").equals(s(x, "_supplierId")))
						due.add(x);
				}
				if (due.size() == a(b, "_orderIds").size()) {
					for (JsonObject x : due)
						x.addProperty("orderStatus", 1);
					b.addProperty("_status", "paid");
					break;
				}
			}
			break;
		case "order!submitBigOrder":
			j = q.obj("orderJson");
			if (a(j, "idList").size() == 0)
				throw new Fail("请选择订单");
			o = new JsonObject();
			o.add("_orderIds", a(j, "idList"));
			o.addProperty("_paymentTypeId", s(j, "paymentType_id"));
			o.addProperty("_amount", unpaidSum(a(j, "idList"), cid));
			o.addProperty("_status", "unpaid");
			o.addProperty("_customerId", cid);
			r.addProperty("bigordersId", s(st.add("bigorders", o), "id"));
			break;
		case "order!callBackBalancePay":
			j = q.obj("orderJson");
			o = mine("bigorders", s(j, "bigordersId"), cid, "支付单不存在");
			arr = a(j, "idList").size() > 0 ? a(j, "idList") : a(o, "_orderIds");
			double sum = unpaidSum(arr, cid);
			if (d(c, "cashAmount") < sum)
				throw new Fail("账户余额不足");
			c.addProperty("cashAmount", round(d(c, "cashAmount") - sum));
			for (JsonElement id : arr)
				st.find("orders", id.getAsString()).addProperty("orderStatus", 1);
			o.addProperty("_status", "paid");
			flow(c, sum, sum, "余额支付订单", 1, "002");
			break;
		case "order!personalFlowingWater":
			j = q.obj("orderJson");
			o = mine("bigorders", s(j, "bigOrderId"), cid, "支付单不存在");
			double third = d(j, "thirdPartyPaymentMoney");
			flow(c, round(d(j, "balancePaymentMoney") + third), third, "订单支付", blank(s(j, "bstatus")) ? 4 : i(j, "bstatus"),
					s(o, "_paymentTypeId") == null ? "004" : s(o, "_paymentTypeId"));
			break;
		case "grade!getGradesByCustomer":
			arr = new JsonArray();
			try {
				for (JsonElement id : JsonParser.parseString(q.p("supplierIds")).getAsJsonArray()) {
					JsonObject s1 = st.find("suppliers", id.getAsString());
					JsonObject card1 = s1 == null ? null : myCard(cid, s(s1, "_shopNo"));
					JsonObject prog = card1 == null ? null : st.findBy("cardPrograms", "_shopNo", s(card1, "_shopNo"));
					if (prog != null && "2".equals(s(prog, "cardType"))) {
						o = new JsonObject();
						o.addProperty("supplierId", id.getAsString());
						o.addProperty("rebateValue", d(card1, "_rebate"));
						arr.add(o);
					}
				}
			} catch (RuntimeException e) {
				throw new Fail("参数supplierIds格式不正确");
			}
			if (arr.size() == 0)
				throw new Fail("empty");
			r.add("gradelist", arr);
			break;
		case "unionpay!loadTn":
			j = q.obj("unionpayJson");
			String type = s(j, "type");
			if ("2".equals(type) || "3".equals(type)) {
				if (item(a(program(sup(s(j, "supplierId"))), "2".equals(type) ? "chargeInfo" : "upgradeInfo"), "id", s(j, "rechargeId")) == null)
					throw new Fail("充值项目不存在");
			} else if ("1".equals(type))
				mine("bigorders", s(j, "bigordersId"), cid, "支付单不存在");
			else
				throw new Fail("支付类型不正确");
			o = new JsonObject();
			o.addProperty("tn", now().replaceAll("\\D", "") + st.digits(7));
			o.add("_request", j);
			o.addProperty("_status", "unpaid");
			o.addProperty("_customerId", cid);
			r.addProperty("tn", s(st.add("unionpayTns", o), "tn"));
			break;
		case "loadCmbOrderCodeAction!loadCmbCode":
			mine("bigorders", q.p("bigorderId"), cid, "支付单不存在");
			o = new JsonObject();
			o.addProperty("cmbOrderCode", st.digits(10));
			o.addProperty("_bigorderId", q.p("bigorderId"));
			o.addProperty("_status", "unpaid");
			o.addProperty("_customerId", cid);
			st.add("cmborders", o);
			r.addProperty("cmbOrderCode", s(o, "cmbOrderCode"));
			r.addProperty("cmborderId", s(o, "id"));
			break;
		case "loadCmbOrderCodeAction!cancelById":
			mine("cmborders", q.p("cmborderId"), cid, "订单不存在").addProperty("_status", "cancelled");
			break;
		default:
			return false;
		}
		return true;
	}

	/** 这些订单（都须待付款）的总额 */
	private double unpaidSum(JsonArray ids, String cid) {
		double sum = 0;
		for (JsonElement id : ids) {
			JsonObject o = mine("orders", id.getAsString(), cid, "订单不存在");
			if (i(o, "orderStatus") != 5)
				throw new Fail("订单" + s(o, "orderSequence") + "不是待付款状态");
			sum += d(o, "totalAmount");
		}
		return round(sum);
	}

	/** 提交订单：每个商家一张；先全部检查，再保存 */
	private JsonArray submit(JsonObject c, JsonObject j) {
		JsonArray items = a(j, "shoppingCartItermList"), out = new JsonArray();
		if (items.size() == 0)
			throw new Fail("购物车是空的");
		List<JsonObject> made = new ArrayList<JsonObject>(), used = new ArrayList<JsonObject>();
		for (JsonElement e : items) {
			JsonObject it = e.getAsJsonObject();
			JsonObject s = sup(s(it.get("supplier") instanceof JsonObject ? it.getAsJsonObject("supplier") : null, "id"));
			int pm = i(it, "paymentMethod"), dt = i(it, "deliveryType");
			if (pm != 1 && pm != 2)
				throw new Fail("请选择付款方式");
			if (dt != 1 && dt != 2)
				throw new Fail("请选择送货方式!!!");
			if (dt == 2 && !(it.get("address") instanceof JsonObject))
				throw new Fail("请选择收货地址");
			JsonArray lines = new JsonArray();
			for (JsonElement pe : a(it, "products")) {
				JsonObject pj = pe.getAsJsonObject(), p = st.find("products", s(pj, "id"));
				if (p == null || !s(s, "id").equals(s(p, "_supplierId")))
					throw new Fail("商品不存在");
				if (i(p, "isPurchase") != 1)
					throw new Fail(s(p, "pname") + "不能在线购买");
				if (i(pj, "buyNum") < 1)
					throw new Fail("购买数量不正确");
				JsonObject line = new JsonObject(), pr = new JsonObject();
				line.addProperty("quantity", i(pj, "buyNum"));
				line.addProperty("productPrice", d(p, "pprice"));
				line.addProperty("isPurchase", 1);
				copy(p, pr, "id", "pname", "imgUrl");
				line.add("product", pr);
				lines.add(line);
			}
			if (lines.size() == 0)
				throw new Fail("请选择商品");
			String mcid = it.get("mycoupon") instanceof JsonObject ? s(it.getAsJsonObject("mycoupon"), "id") : null;
			JsonObject mc = blank(mcid) ? null : st.find("mycoupons", mcid);
			if (!blank(mcid) && (mc == null || !s(c, "id").equals(s(mc, "_customerId")) || i(mc, "couponStatus") != 2 || used.contains(mc)
					|| !s(s, "id").equals(s(mc, "supplierId"))))
				throw new Fail("优惠券不可用");
			if (d(it, "supplierPayPrice") < 0)
				throw new Fail("订单金额不正确");
			JsonObject o = new JsonObject();
			o.addProperty("consumerCode", st.digits(12));
			o.addProperty("managerNote", mc == null ? "" : s(mc, "ccontent"));
			o.addProperty("totalAmount", round(d(it, "supplierPayPrice")));
			o.addProperty("timeCreated", now());
			o.addProperty("orderStatus", pm == 2 ? 5 : 1);
			o.addProperty("stockingStatus", 0);
			o.addProperty("paymentMethod", pm);
			o.addProperty("deliveryType", dt);
			o.add("ordersiterms", lines);
			o.addProperty("_customerId", s(c, "id"));
			o.addProperty("_supplierId", s(s, "id"));
			o.add("_address", it.get("address"));
			o.addProperty("_deliveryTime", s(it, "deliveryTime"));
			o.addProperty("_customerNote", s(it, "customerNote"));
			o.addProperty("_mycouponId", mc == null ? null : s(mc, "id"));
			made.add(o);
			if (mc != null)
				used.add(mc);
		}
		for (JsonObject mc : used)
			mc.addProperty("couponStatus", 3);
		for (JsonObject o : made) {
			st.add("orders", o);
			o.addProperty("orderSequence", now().replaceAll("\\D", "") + s(o, "id"));
			JsonObject x = new JsonObject(), sp = new JsonObject();
			copy(o, x, "id", "consumerCode", "paymentMethod", "deliveryType", "totalAmount");
			copy(st.find("suppliers", s(o, "_supplierId")), sp, "id", "companyName");
			x.add("supplier", sp);
			out.add(x);
		}
		return out;
	}

	/** 顾客的订单，新的在前；status 为 −3 或空时全部 */
	private JsonArray orders(String cid, String status, BackendServer.Req q) {
		List<JsonObject> l = newest(st.where("orders", "_customerId", cid), "timeCreated");
		if (!blank(status) && !"-3".equals(status))
			l = where(l, "orderStatus", status);
		return withSupplier(page(l, q));
	}

	/** 账户流水 */
	private void flow(JsonObject c, double money, double paid, String desc, int bstatus, String payType) {
		JsonObject f = new JsonObject();
		f.addProperty("money", money);
		f.addProperty("balance", d(c, "cashAmount"));
		f.addProperty("paymentAmount", paid);
		f.addProperty("description", desc);
		f.addProperty("timeCreated", now());
		f.addProperty("bstatus", bstatus);
		f.addProperty("paymentTypeId", payType);
		f.addProperty("_customerId", s(c, "id"));
		st.add("billflows", f);
	}

	// ---------------------------------------------------------------- 城市、小区、物业、便民、营业厅

	private boolean place(String key, BackendServer.Req q, JsonObject r) {
		JsonObject o, c, j;
		List<JsonObject> l = new ArrayList<JsonObject>();
		String pc = q.p("propertyCompanyId");
		JsonArray arr;
		switch (key) {
		case "locate!loadServiceAddress":
			r.add("cityserveraddressList", pubs(st.list("cities")));
			break;
		case "locate!queryHotArea":
			String type = q.p("type");
			if ("1".equals(type))
				r.add("regions", pubs(st.list("districts")));
			else if ("2".equals(type)) {
				String dn = q.p("queryword", 1);
				o = st.findBy("districts", "district", dn);
				r.add("regions", pubs(blank(dn) ? st.list("circles") : o == null ? l : st.where("circles", "_districtId", s(o, "id"))));
			} else if ("3".equals(type)) {
				l = blank(q.p("queryid")) ? named(st.list("hotAreas"), "areaName", q.p("queryword")) : st.where("hotAreas", "_circleId", q.p("queryid"));
				r.add("hotareas", pubs(l));
			} else
				throw new Fail("查询类型不正确");
			break;
		case "locate!loadLocation":
			for (JsonObject x : nearest(st.list("hotAreas"), q))
				if (meters(x, q) <= 10000)
					l.add(x);
			r.add("hotareas", pubs(l));
			break;
		case "locate!loadHotAreaByKeyword":
			String kw = q.p("keyword", 1), city = q.p("city", 1);
			for (JsonObject x : named(st.list("hotAreas"), "areaName", kw))
				if (blank(city) || city.startsWith(s(x, "_city").replace("市", "")))
					l.add(x);
			r.add("hotareas", pubs(l));
			break;
		case "locate!setDefaultHotArea":
		case "locate!cancelDefaultHotArea":
			c = me(q);
			o = get("hotAreas", q.p("hotAreaId", 2), "小区不存在");
			arr = a(c, "hotareaCustomers");
			JsonObject hc = null;
			for (JsonElement e : arr)
				if (s(o, "id").equals(s(e.getAsJsonObject().getAsJsonObject("hotarea"), "id")))
					hc = e.getAsJsonObject();
			if (key.endsWith("cancelDefaultHotArea")) {
				if (hc != null)
					arr.remove(hc);
			} else if (hc == null) {
				hc = new JsonObject();
				hc.addProperty("isDefault", 1);
				JsonObject h = new JsonObject();
				copy(o, h, "id", "areaName");
				hc.add("hotarea", h);
				arr.add(hc);
			}
			break;
		case "loadHotAreaParmtersAction!loadHotAreaParmters":
			double x1 = num(q.p("longitudeleft")), x2 = num(q.p("longituderight")), y1 = num(q.p("latitudeleft")), y2 = num(q.p("latituderight"));
			for (JsonObject x : st.list("hotAreas"))
				if (d(x, "slongitude") >= Math.min(x1, x2) && d(x, "slongitude") <= Math.max(x1, x2)
						&& d(x, "slatitude") >= Math.min(y1, y2) && d(x, "slatitude") <= Math.max(y1, y2))
					l.add(x);
			r.add("hotareas", pubs(l));
			break;
		case "hotarea!queryDataInHotArea":
			o = get("hotAreas", q.p("hotAreaId"), "小区不存在");
			o = st.find("propertyCompanies", s(o, "_propertyCompanyId"));
			if (o != null) {
				r.add("propertyCompany", pub(o));
				if (q.session != null)
					q.session.propertyCompanyId = s(o, "id");
			}
			break;
		case "estate!queryOpen":
			c = me(q);
			o = st.find("hotAreas", q.p("hotAreaId"));
			o = o == null ? null : st.find("propertyCompanies", s(o, "_propertyCompanyId"));
			if (o != null)
				q.session.propertyCompanyId = s(o, "id");
			r.addProperty("errorCode", o == null ? "001" : has(a(o, "_residents"), s(c, "contactMobile")) ? "002" : "003");
			break;
		case "estate!loadPropertyPhone":
			r.add("listOfficePhone", pubs(st.where("officePhones", "_propertyCompanyId", pc)));
			break;
		case "estate!loadVillageNews":
			r.add("villageNewses", pubs(newest(st.where("villageNews", "_propertyCompanyId", pc), "timePublished")));
			break;
		case "estate!loadSuggestion":
			r.add("suggestions", pubs(newest(where(st.where("suggestions", "_customerId", s(me(q), "id")), "_propertyCompanyId", pc), "timeCreated")));
			break;
		case "estate!loadSuggestionById":
			o = mine("suggestions", q.p("suggestionId"), s(me(q), "id"), "投诉建议不存在");
			j = new JsonObject();
			j.add("suggestion", pub(o));
			j.add("suggestionrecords", pub(a(o, "_records")));
			r.add("suggestion", j);
			break;
		case "estate!submitSuggestion":
			c = me(q);
			j = q.obj("estateJson");
			get("propertyCompanies", s(j, "propertyCompanyId"), "您的小区尚未开通物业服务");
			if (blank(s(j, "scontent")))
				throw new Fail("描述内容不能为空");
			o = new JsonObject();
			copy(j, o, "scontent");
			o.addProperty("description", "");
			o.addProperty("sresult", "");
			o.addProperty("sstatus", 1);
			o.addProperty("channel", 2);
			o.addProperty("timeCreated", now());
			o.addProperty("_customerId", s(c, "id"));
			o.addProperty("_propertyCompanyId", s(j, "propertyCompanyId"));
			o.add("_records", new JsonArray());
			st.add("suggestions", o);
			break;
		case "estate!deleteSuggestionById":
			c = me(q);
			st.list("suggestions").remove(mine("suggestions", s(q.obj("estateJson"), "suggestionId"), s(c, "id"), "投诉建议不存在"));
			break;
		case "estate!loadPropertyOrder":
			c = me(q);
			l = newest(st.where("servicedeclarations", "_customerId", s(c, "id")), "timeCreated");
			if (q.session.propertyCompanyId != null)
				l = where(l, "_propertyCompanyId", q.session.propertyCompanyId);
			r.add("servicedeclarationList", pubs(l));
			break;
		case "estate!loadPropertyOrderById":
			o = mine("servicedeclarations", q.p("serviceDeclarationId"), s(me(q), "id"), "报修单不存在");
			r.add("servicedeclaration", pub(o));
			r.add("servicedeclarationrecordList", pub(a(o, "_records")));
			arr = new JsonArray();
			for (JsonElement e : a(o, "_items")) {
				j = new JsonObject();
				copy(e.getAsJsonObject(), j, "description");
				j.add("serviceproject", pub(st.find("serviceProjects", s(e.getAsJsonObject(), "_projectId"))));
				arr.add(j);
			}
			r.add("servicedeclarationitemList", arr);
			break;
		case "estate!loadServiceProject":
			r.add("serviceprojects", pubs(st.where("serviceProjects", "_propertyCompanyId", pc)));
			break;
		case "estate!submitPropertyOrder":
			c = me(q);
			j = q.obj("estateJson");
			pc = s(j, "propertyCompanyId");
			arr = new JsonArray();
			StringBuilder names = new StringBuilder();
			for (String id : String.valueOf(s(j, "stitle")).split(",")) {
				if (blank(id.trim()))
					continue;
				JsonObject sp = st.find("serviceProjects", id.trim()), it = new JsonObject();
				if (sp == null || !same(s(sp, "_propertyCompanyId"), pc))
					throw new Fail("服务项目不存在");
				it.addProperty("description", "其他".equals(s(sp, "serviceName")) ? s(j, "description") : "");
				it.addProperty("_projectId", id.trim());
				arr.add(it);
				names.append(names.length() > 0 ? "," : "").append(s(sp, "serviceName"));
			}
			if (arr.size() == 0)
				throw new Fail("请选择服务项目");
			o = new JsonObject();
			// 列表里显示的标题：所选项目的名称（App 送来的是项目 id）
			o.addProperty("stitle", names.toString());
			copy(j, o, "description");
			o.addProperty("sresult", "");
			o.addProperty("sdStatus", 1);
			o.addProperty("repairChannel", 2);
			o.addProperty("timeCreated", now());
			o.addProperty("_customerId", s(c, "id"));
			o.addProperty("_propertyCompanyId", pc);
			o.add("_items", arr);
			o.add("_records", new JsonArray());
			st.add("servicedeclarations", o);
			break;
		case "estate!deletePropertyOrder":
			c = me(q);
			st.list("servicedeclarations").remove(mine("servicedeclarations", s(q.obj("estateJson"), "serviceDeclarationId"), s(c, "id"), "报修单不存在"));
			break;
		case "convenience!loadConType":
			r.add("communityServTypeList", pubs(st.list("convTypes")));
			break;
		case "convenience!loadConvenienceByType":
			for (JsonObject x : st.where("convServices", "_typeId", q.p("serviceType")))
				if (blank(q.p("hotAreaId")) || s(x, "_hotAreaId") == null || q.p("hotAreaId").equals(s(x, "_hotAreaId")))
					l.add(x);
			r.add("communityServList", pubs(l));
			break;
		case "convenience!recordPhone":
			for (JsonElement id : a(q.obj("postJson"), "communityIdList")) {
				o = st.find("convServices", id.getAsString());
				if (o != null)
					o.addProperty("_calls", i(o, "_calls") + 1);
			}
			break;
		case "unicomOffice!loadCMBbusinesshall":
			arr = new JsonArray();
			for (JsonObject x : page(named(st.where("halls", "_allianceId", q.p("allianceId")), "name", q.p("keyword")), q)) {
				o = pub(x);
				j = new JsonObject();
				copy(st.find("suppliers", s(x, "_supplierId")), j, "id", "slatitude", "slongitude");
				o.add("supplier", j);
				arr.add(o);
			}
			r.add("cmbbusinesshallList", arr);
			break;
		case "unicomOffice!loadAll":
			r.add("unicomOffices", pubs(page(st.list("unicomOffices"), q)));
			break;
		case "unicomOffice!searchByKeyword":
			for (JsonObject x : st.list("unicomOffices"))
				if (blank(q.p("keyword")) || (s(x, "uoName") + s(x, "address")).contains(q.p("keyword")))
					l.add(x);
			r.add("unicomOffices", pubs(l));
			break;
		case "unicomOffice!loadById":
			r.add("unicomOffice", pub(get("unicomOffices", q.p("uoid"), "营业厅不存在")));
			break;
		case "unicombt!loadAll":
			r.add("unicomBusinessTypes", pubs(st.list("unicomBusinessTypes")));
			break;
		case "unicomOrder!submituOrder":
			j = q.obj("unicomOrderJson");
			get("unicomBusinessTypes", s(j, "unicomBusinessTypeId"), "请选择业务类型");
			if (blank(s(j, "realName")))
				throw new Fail("请输入您的真实姓名");
			if (blank(s(j, "mobile")))
				throw new Fail("请输入您的联系电话");
			o = j.deepCopy();
			o.remove("id");
			o.addProperty("timeCreated", now());
			o.addProperty("_customerId", q.session == null ? null : q.session.customerId);
			st.add("unicomOrders", o);
			break;
		default:
			return false;
		}
		return true;
	}

	// ---------------------------------------------------------------- 小工具

	static boolean blank(String v) {
		return v == null || v.length() == 0 || v.equals("null");
	}

	static boolean same(String a, String b) {
		return a != null && a.equals(b);
	}

	/** l 中 key 含 kw 的记录；kw 为空时全部 */
	static List<JsonObject> named(List<JsonObject> l, String key, String kw) {
		if (blank(kw))
			return l;
		List<JsonObject> r = new ArrayList<JsonObject>();
		for (JsonObject o : l)
			if (String.valueOf(s(o, key)).contains(kw))
				r.add(o);
		return r;
	}

	static double round(double v) {
		return Math.round(v * 100) / 100.0;
	}

	/** 去掉内部键（以 _ 开头）的深拷贝 */
	static <T extends JsonElement> T pub(T e) {
		JsonElement c = e.deepCopy();
		strip(c);
		@SuppressWarnings("unchecked")
		T t = (T) c;
		return t;
	}

	private static void strip(JsonElement e) {
		if (e.isJsonObject()) {
			for (Iterator<Entry<String, JsonElement>> it = e.getAsJsonObject().entrySet().iterator(); it.hasNext();) {
				Entry<String, JsonElement> x = it.next();
				if (x.getKey().startsWith("_"))
					it.remove();
				else
					strip(x.getValue());
			}
		} else if (e.isJsonArray())
			for (JsonElement x : e.getAsJsonArray())
				strip(x);
	}

	static JsonArray pubs(List<JsonObject> l) {
		JsonArray arr = new JsonArray();
		for (JsonObject o : l)
			arr.add(pub(o));
		return arr;
	}

	static void copy(JsonObject from, JsonObject to, String... keys) {
		for (String k : keys)
			if (from != null && from.has(k))
				to.add(k, from.get(k).deepCopy());
	}

	static JsonObject item(JsonArray arr, String key, String value) {
		for (JsonElement e : arr)
			if (e.isJsonObject() && value != null && value.equals(s(e.getAsJsonObject(), key)))
				return e.getAsJsonObject();
		return null;
	}

	/** 按时间倒序（同一时间的，后加入的在前） */
	static List<JsonObject> newest(List<JsonObject> l, final String timeKey) {
		List<JsonObject> r = new ArrayList<JsonObject>(l);
		Collections.reverse(r);
		Collections.sort(r, new Comparator<JsonObject>() {
			public int compare(JsonObject a, JsonObject b) {
				return String.valueOf(s(b, timeKey)).compareTo(String.valueOf(s(a, timeKey)));
			}
		});
		return r;
	}

	/** 分页：pageNum 从 1 开始，pageSize（或 pageSIze）缺省时不分页 */
	static List<JsonObject> page(List<JsonObject> l, BackendServer.Req q) {
		return page(l, q, 1);
	}

	/** 分页：first 为第一页的 pageNum */
	static List<JsonObject> page(List<JsonObject> l, BackendServer.Req q, int first) {
		int num = (int) num(q.p("pageNum")), size = (int) num(q.p(q.p("pageSize") != null ? "pageSize" : "pageSIze"));
		if (size <= 0)
			return l;
		int from = Math.max(num - first, 0) * size;
		return from >= l.size() ? new ArrayList<JsonObject>() : new ArrayList<JsonObject>(l.subList(from, Math.min(l.size(), from + size)));
	}
}
