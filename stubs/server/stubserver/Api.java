// Stand-in for the app's backend: the answers of the cep/* calls, the update and feedback hosts and the JSF gateway.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Computes every answer from the server's data and the request's parameters. Called with the
 * data locked. Answers are {"code":0,"data":...} on success and {"code":n,"msg":...} otherwise;
 * the gateway answers {"code":0,"data":"<inner JSON as a string>"} with the JSF result inside.
 */
final class Api {

	static final String FINANCE = "com.jd.ql.cep.jsf.QlFinanceQueryService";
	static final String CUSTOMERS = "com.jd.ql.cep.jsf.CepCustomerJsfService";
	/** Rows per page of the gateway's paged calls. */
	static final int GATEWAY_PAGE = 5;

	/** updateStatus values, as com.jd.mrd.villagemgr.utils.UpdateEnum has them. */
	static final int CAN_NOT_UPDATE = 0;
	static final int CAN_UPDATE = 1;
	static final int MUST_UPDATE = 2;

	/** The calls answered for the account in their jdAccount parameter. */
	static final Set<String> ACCOUNT_CALLS = new HashSet<String>(Arrays.asList("cep/validateCepAccountRole", "cep/index",
			"cep/getPersonInfo", "cep/getFee", "cep/getContractInfo", "cep/getCustomerInfo", "cep/getPromotion",
			"cep/getNoticeList", "cep/getDeliveryTaskList", "cep/deliverySign", "cep/deliveryReject",
			"cep/finishFetchOrder", "cep/stopFetchOrder", "cep/syncExchequerStatus"));

	private final JsonObject data;
	private int tokens;

	Api(BackendServer server) {
		this.data = server.data();
	}

	JsonObject answer(BackendServer.Request r) {
		String p = r.path.startsWith("/") ? r.path.substring(1) : r.path;
		if (p.startsWith("cep/")) {
			String pin = BackendServer.decode(r.header("pin"));
			if (pin == null || pin.isEmpty()) {
				return fail(BackendServer.CODE_SESSION_FAIL, "会话失效,请重新登陆");
			}
			JsonObject who = account(pin);
			if (!p.equals("cep/validateCepAccountRole") && (who == null || !who.get("villageManager").getAsBoolean())) {
				return fail(BackendServer.CODE_NO_PERMISSION, "不是乡村管理员账号");
			}
		}
		switch (p) {
		case "mvc/jsfHttpGWP":
			return gateway(r);
		case "download/updateClient":
			return updateClient(r);
		case "feedback/submit":
			return feedback(r);
		case "cep/getRejectReason":
			return ok(data.get("rejectReasons"));
		case "cep/getCategoryJdStreet":
			return ok(data.get("streetCategories"));
		case "cep/getNewHotGoods":
			return hotGoods();
		case "cep/getActivities":
			return activities(r.param("slotIds"));
		case "cep/getJdStreetList":
			return streetGoods(r);
		default:
			break;
		}
		if (ACCOUNT_CALLS.contains(p)) {
			JsonObject acct = account(r.param("jdAccount"));
			if (acct == null) {
				return fail(1, "账号不存在");
			}
			String name = acct.get("account").getAsString();
			switch (p) {
			case "cep/validateCepAccountRole":
				return validateRole(acct);
			case "cep/index":
				return index(acct);
			case "cep/getPersonInfo":
				return personInfo(acct);
			case "cep/getFee":
				return fee(acct);
			case "cep/getContractInfo":
				return ok(list("contracts", name));
			case "cep/getCustomerInfo":
				return customerInfo(name);
			case "cep/getPromotion":
				return ok(acct.get("promotion"));
			case "cep/getNoticeList":
				return notices(name, r.param("noticeType"), longParam(r, "lastRequestTime"));
			case "cep/getDeliveryTaskList":
				return deliveryTasks(name, longParam(r, "lastRequestTime"));
			case "cep/deliverySign":
				return finishDelivery(name, r.param("waybillCode"), null);
			case "cep/deliveryReject":
				return finishDelivery(name, r.param("waybillCode"), r.param("rejectReasonType"));
			case "cep/finishFetchOrder":
				return finishPickup(name, r.param("waybillCode"), 1);
			case "cep/stopFetchOrder":
				return finishPickup(name, r.param("waybillCode"), 2);
			case "cep/syncExchequerStatus":
				acct.addProperty("exchequerSynced", true);
				JsonObject d = new JsonObject();
				d.addProperty("jdAccount", name);
				d.addProperty("synced", true);
				return ok(d);
			default:
				break;
			}
		}
		JsonObject none = fail(404, "no such call: " + r.path);
		none.addProperty("_status", 404);
		return none;
	}

	// ---------------------------------------------------------------- account and home

	private JsonObject validateRole(JsonObject acct) {
		JsonObject d = new JsonObject();
		d.addProperty("currentServerTime", System.currentTimeMillis());
		d.addProperty("isCountrySpreaderRole", acct.get("villageManager").getAsBoolean());
		JsonObject res = ok(d);
		res.addProperty("_token", "token-" + acct.get("account").getAsString() + "-" + (++tokens));
		return res;
	}

	/**
	 * The home summary: the month's sales sum and fee are left out when the account has no sales
	 * figure or its station is not on record.
	 */
	private JsonObject index(JsonObject acct) {
		String code = acct.get("cooperationCode").getAsString();
		JsonObject d = new JsonObject();
		d.addProperty("staffName", acct.get("staffName").getAsString());
		d.addProperty("cooperationName", stationName(code));
		d.addProperty("cooperationCode", code);
		d.addProperty("tgId", acct.get("tgId").getAsString());
		if (acct.has("currentMonthSaleSum")) {
			d.addProperty("currentMonthSaleSum", acct.get("currentMonthSaleSum").getAsBigDecimal());
		}
		if (station(code) != null) {
			d.addProperty("currentMonthFee", unconfirmedSum(code, null));
		}
		return ok(d);
	}

	private JsonObject personInfo(JsonObject acct) {
		String code = acct.get("cooperationCode").isJsonNull() ? null : acct.get("cooperationCode").getAsString();
		JsonObject d = new JsonObject();
		d.addProperty("staffName", acct.get("staffName").getAsString());
		d.addProperty("cooperationName", stationName(code));
		d.addProperty("cooperationCode", code);
		d.addProperty("jdAccount", acct.get("account").getAsString());
		d.addProperty("phone", acct.get("phone").getAsString());
		d.add("deliveryAreas", acct.get("deliveryAreas"));
		d.add("promotionAreas", acct.get("promotionAreas"));
		return ok(d);
	}

	private JsonObject fee(JsonObject acct) {
		String code = acct.get("cooperationCode").getAsString();
		JsonObject fee = acct.getAsJsonObject("fee");
		JsonObject d = new JsonObject();
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		Calendar lastMonth = Calendar.getInstance();
		lastMonth.add(Calendar.MONTH, -1);
		d.addProperty("currentMonthFee", unconfirmedSum(code, null).toPlainString());
		d.addProperty("currentMonthConfirmedFee", confirmedSum(code, thisMonth()).toPlainString());
		d.addProperty("yesterdayFee", unconfirmedSum(code, yesterday.getTime()).toPlainString());
		d.addProperty("lastMonthFee", confirmedSum(code, new SimpleDateFormat("yyyy-MM").format(lastMonth.getTime())).toPlainString());
		d.add("bankAccount", fee.get("bankAccount"));
		return ok(d);
	}

	private JsonObject customerInfo(String name) {
		JsonObject d = new JsonObject();
		d.addProperty("numOfWeek", String.valueOf(customers(name, "WEEK").size()));
		d.addProperty("numOfMonth", String.valueOf(customers(name, "MONTH").size()));
		d.addProperty("numOfAll", String.valueOf(customers(name, "ALL").size()));
		return ok(d);
	}

	/** The account's customers registered in the period (WEEK, MONTH or ALL), newest first. */
	private List<JsonObject> customers(String name, String period) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		if ("WEEK".equals(period)) {
			c.add(Calendar.DAY_OF_MONTH, -((c.get(Calendar.DAY_OF_WEEK) + 5) % 7));
		} else {
			c.set(Calendar.DAY_OF_MONTH, 1);
		}
		long from = "ALL".equals(period) ? Long.MIN_VALUE : c.getTimeInMillis();
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonElement e : list("customers", name)) {
			if (e.getAsJsonObject().get("createTime").getAsLong() >= from) {
				out.add(e.getAsJsonObject());
			}
		}
		out.sort((a, b) -> Long.compare(b.get("createTime").getAsLong(), a.get("createTime").getAsLong()));
		return out;
	}

	// ---------------------------------------------------------------- messages

	private JsonObject notices(String name, String noticeType, long lastRequestTime) {
		JsonObject all = data.getAsJsonObject("notices");
		JsonArray source;
		if ("1".equals(noticeType)) {
			source = all.getAsJsonArray("company");
		} else if ("2".equals(noticeType)) {
			source = list(all.getAsJsonObject("personal"), name);
		} else {
			return fail(1, "noticeType must be 1 or 2");
		}
		// Whole seconds, like publishTime, so a notice of the same second comes with the next poll.
		long queryTime = System.currentTimeMillis() / 1000 * 1000;
		JsonArray notices = new JsonArray();
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		for (JsonElement e : source) {
			long t;
			try {
				t = f.parse(e.getAsJsonObject().get("publishTime").getAsString()).getTime();
			} catch (ParseException ex) {
				t = 0;
			}
			if (t >= lastRequestTime) {
				notices.add(e);
			}
		}
		JsonObject d = new JsonObject();
		d.addProperty("queryTime", queryTime);
		d.add("notices", notices);
		return ok(d);
	}

	// ---------------------------------------------------------------- delivery and pickup

	private JsonObject deliveryTasks(String name, long lastRequestTime) {
		JsonArray out = new JsonArray();
		for (JsonElement e : list("deliveries", name)) {
			JsonObject task = e.getAsJsonObject();
			if ("open".equals(task.get("status").getAsString()) && task.get("handoverTimeLong").getAsLong() > lastRequestTime) {
				JsonObject bean = task.deepCopy();
				bean.remove("status");
				bean.remove("rejectReasonType");
				bean.remove("overTime");
				out.add(bean);
			}
		}
		JsonObject d = new JsonObject();
		d.addProperty("queryTime", System.currentTimeMillis());
		d.add("deliveries", out);
		return ok(d);
	}

	/** Signs the delivery (reason null) or rejects it: -4 unknown, -5 signed, -6 rejected before, -1 bad reason. */
	private JsonObject finishDelivery(String name, String waybillCode, String rejectReasonType) {
		JsonObject task = find(list("deliveries", name), "waybillCode", waybillCode);
		if (task == null) {
			return fail(-4, "该订单已被删除");
		}
		String status = task.get("status").getAsString();
		if (status.equals("signed")) {
			return fail(-5, "该订单已在其他终端操作完成送货");
		}
		if (status.equals("rejected")) {
			return fail(-6, "该订单已在其他终端操作拒收");
		}
		if (rejectReasonType != null && find(data.getAsJsonArray("rejectReasons"), "code", rejectReasonType) == null) {
			return fail(-1, "拒收原因无效");
		}
		long now = System.currentTimeMillis();
		task.addProperty("status", rejectReasonType == null ? "signed" : "rejected");
		task.addProperty("overTime", now);
		if (rejectReasonType != null) {
			task.addProperty("rejectReasonType", Integer.parseInt(rejectReasonType));
		}
		JsonObject d = new JsonObject();
		d.addProperty("waybillCode", waybillCode);
		d.addProperty("overTime", now);
		return ok(d);
	}

	/** Completes (1) or stops (2) a pending pickup: -5 completed, -6 stopped before, -1 unknown. */
	private JsonObject finishPickup(String name, String waybillCode, int newStatus) {
		JsonObject order = find(list("pickups", name), "waybillCode", waybillCode);
		if (order == null) {
			return fail(-1, "订单不存在");
		}
		int status = order.get("status").getAsInt();
		if (status == 0) {
			order.addProperty("status", newStatus);
			order.addProperty("finishTime", System.currentTimeMillis());
		}
		JsonObject d = new JsonObject();
		d.addProperty("finishTime", order.has("finishTime") ? order.get("finishTime").getAsLong() : System.currentTimeMillis());
		JsonObject res = ok(d);
		if (status == 1) {
			res.addProperty("code", -5);
			res.addProperty("msg", "该订单已在其他端完成取件");
		} else if (status == 2) {
			res.addProperty("code", -6);
			res.addProperty("msg", "该订单已在其他端中止取件");
		}
		return res;
	}

	// ---------------------------------------------------------------- goods and activities

	private JsonObject hotGoods() {
		JsonObject hot = data.getAsJsonObject("hotGoods");
		JsonObject d = new JsonObject();
		for (String list : new String[] { "rexiao", "cunmin" }) {
			JsonArray goods = new JsonArray();
			for (JsonElement id : hot.getAsJsonArray(list)) {
				JsonObject g = find(data.getAsJsonArray("goods"), "id", id.getAsString());
				if (g != null) {
					goods.add(g);
				}
			}
			d.add(list, goods);
		}
		return ok(d);
	}

	private JsonObject activities(String slotIds) {
		JsonArray out = new JsonArray();
		if (slotIds != null) {
			for (String slot : slotIds.split(",")) {
				JsonObject a = find(data.getAsJsonArray("activities"), "slotId", slot.trim());
				if (a != null) {
					out.add(a);
				}
			}
		}
		return ok(out);
	}

	/** Goods of the category ids given (each a comma list; all given ones must match), page begin (from 0) of size. */
	private JsonObject streetGoods(BackendServer.Request r) {
		int begin = (int) longParam(r, "begin");
		int size = (int) longParam(r, "size");
		if (begin < 0 || size <= 0) {
			return fail(1, "begin/size");
		}
		JsonArray matching = new JsonArray();
		for (JsonElement e : data.getAsJsonArray("goods")) {
			JsonObject g = e.getAsJsonObject();
			if (inList(g, "cid1", r.param("cid1")) && inList(g, "cid2", r.param("cid2")) && inList(g, "cid3", r.param("cid3"))) {
				matching.add(g);
			}
		}
		return ok(page(matching, begin, size));
	}

	private static boolean inList(JsonObject g, String field, String ids) {
		return ids == null || ids.isEmpty() || Arrays.asList(ids.replace(" ", "").split(",")).contains(g.get(field).getAsString());
	}

	// ---------------------------------------------------------------- update and feedback

	private JsonObject updateClient(BackendServer.Request r) {
		JsonObject v = data.getAsJsonObject("version");
		if (!v.get("packageName").getAsString().equals(r.param("packageName")) || r.param("version") == null) {
			return fail(1, "未知的应用");
		}
		String version = r.param("version");
		int status = compareVersions(version, v.get("minimum").getAsString()) < 0 ? MUST_UPDATE
				: compareVersions(version, v.get("newest").getAsString()) < 0 ? CAN_UPDATE : CAN_NOT_UPDATE;
		JsonObject d = new JsonObject();
		d.addProperty("updateStatus", status);
		d.add("versionName", v.get("newest"));
		d.add("versionDesc", v.get("versionDesc"));
		d.add("downloadClientUrl", v.get("downloadClientUrl"));
		return ok(d);
	}

	/** The package file that data.version.downloadClientUrl names (its path), else null. */
	byte[] packageFile(String path) {
		JsonObject v = data.getAsJsonObject("version");
		if (!java.net.URI.create(v.get("downloadClientUrl").getAsString()).getPath().equals(path)) {
			return null;
		}
		return ("stand-in package " + v.get("packageName").getAsString() + " " + v.get("newest").getAsString())
				.getBytes(java.nio.charset.StandardCharsets.UTF_8);
	}

	static int compareVersions(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int m = i < x.length ? number(x[i]) : 0;
			int n = i < y.length ? number(y[i]) : 0;
			if (m != n) {
				return m < n ? -1 : 1;
			}
		}
		return 0;
	}

	private static int number(String s) {
		String digits = s.replaceAll("\\D.*", "");
		return digits.isEmpty() ? 0 : Integer.parseInt(digits);
	}

	private JsonObject feedback(BackendServer.Request r) {
		String content = r.param("feedbackContent");
		if (content == null || content.trim().isEmpty()) {
			return fail(1, "反馈内容为空");
		}
		JsonObject entry = new JsonObject();
		for (Map.Entry<String, String> p : r.params.entrySet()) {
			entry.addProperty(p.getKey(), p.getValue());
		}
		entry.addProperty("time", System.currentTimeMillis());
		if (!data.has("feedback")) {
			data.add("feedback", new JsonArray());
		}
		data.getAsJsonArray("feedback").add(entry);
		JsonObject d = new JsonObject();
		d.addProperty("id", data.getAsJsonArray("feedback").size());
		return ok(d);
	}

	// ---------------------------------------------------------------- JSF gateway

	private JsonObject gateway(BackendServer.Request r) {
		String service = r.param("service");
		String method = String.valueOf(r.param("method"));
		JsonObject inner;
		JsonArray args;
		try {
			args = JsonParser.parseString("[" + (r.param("param") == null ? "" : r.param("param")) + "]").getAsJsonArray();
		} catch (JsonParseException e) {
			args = null;
		}
		if (args == null) {
			inner = result("500", "param is not a list of JSON values");
		} else if (FINANCE.equals(service) && method.equals("getUnconfirmFeeSum")) {
			inner = unconfirmFeeSum(str(args, 0), str(args, 1));
		} else if (FINANCE.equals(service) && method.equals("getUnconfirmFeeDetailByTypeByPage")) {
			inner = unconfirmFeeDetail(str(args, 0), str(args, 1), str(args, 2), str(args, 3));
		} else if (FINANCE.equals(service) && method.equals("getConfirmedFeeByMonth")) {
			inner = confirmedFeeByMonth(str(args, 0), str(args, 1));
		} else if (FINANCE.equals(service) && method.equals("getConfirmedFeeDetailBySettlementIdByPage")) {
			inner = confirmedFeeDetail(str(args, 0), str(args, 1));
		} else if (CUSTOMERS.equals(service) && method.equals("getMyCustomersByPage")) {
			inner = myCustomers(args.size() > 0 && args.get(0).isJsonObject() ? args.get(0).getAsJsonObject() : new JsonObject());
		} else {
			inner = result("500", "unknown call " + service + "." + method);
		}
		JsonObject outer = new JsonObject();
		outer.addProperty("code", 0);
		outer.addProperty("data", inner.toString());
		return outer;
	}

	private JsonObject unconfirmFeeSum(String stationCode, String period) {
		JsonObject station = station(stationCode);
		if (station == null) {
			return result("500", "unknown station " + stationCode);
		}
		Map<Integer, JsonObject> byType = new LinkedHashMap<Integer, JsonObject>();
		if ("CURRENTMONTH".equals(period)) {
			for (JsonElement e : station.getAsJsonArray("unconfirmed")) {
				JsonObject item = e.getAsJsonObject();
				int type = item.get("businessType").getAsInt();
				JsonObject sum = byType.get(type);
				if (sum == null) {
					sum = new JsonObject();
					sum.addProperty("businessType", type);
					sum.addProperty("sumMoney", BigDecimal.ZERO.setScale(2, RoundingMode.HALF_UP));
					sum.add("businessObject", item.get("businessObject"));
					byType.put(type, sum);
				}
				sum.addProperty("sumMoney", sum.get("sumMoney").getAsBigDecimal().add(item.get("money").getAsBigDecimal()).setScale(2, RoundingMode.HALF_UP));
			}
		}
		if (byType.isEmpty()) {
			return result("3", "暂无数据");
		}
		JsonArray out = new JsonArray();
		for (JsonObject sum : byType.values()) {
			out.add(sum);
		}
		return result("0", null, out, null);
	}

	private JsonObject unconfirmFeeDetail(String stationCode, String period, String type, String page) {
		JsonObject station = station(stationCode);
		if (station == null) {
			return result("500", "unknown station " + stationCode);
		}
		JsonArray items = new JsonArray();
		if ("CURRENTMONTH".equals(period)) {
			for (JsonElement e : station.getAsJsonArray("unconfirmed")) {
				if (e.getAsJsonObject().get("businessType").getAsString().equals(type)) {
					items.add(e);
				}
			}
		}
		return paged(items, page);
	}

	private JsonObject confirmedFeeByMonth(String stationCode, String month) {
		JsonObject station = station(stationCode);
		if (station == null) {
			return result("500", "unknown station " + stationCode);
		}
		JsonArray out = new JsonArray();
		for (JsonElement e : station.getAsJsonArray("bills")) {
			if (e.getAsJsonObject().get("month").getAsString().equals(month)) {
				out.add(bill(e.getAsJsonObject()));
			}
		}
		return out.size() == 0 ? result("3", "暂无数据") : result("0", null, out, null);
	}

	private JsonObject confirmedFeeDetail(String billId, String page) {
		for (Map.Entry<String, JsonElement> s : data.getAsJsonObject("stations").entrySet()) {
			JsonObject b = find(s.getValue().getAsJsonObject().getAsJsonArray("bills"), "id", billId);
			if (b != null) {
				JsonArray lines = new JsonArray();
				for (JsonElement e : b.getAsJsonArray("details")) {
					JsonObject line = e.getAsJsonObject().deepCopy();
					line.add("settlementId", b.get("id"));
					line.add("settlementOrgname", b.get("settlementOrgname"));
					lines.add(line);
				}
				return paged(lines, page);
			}
		}
		return result("500", "unknown settlement bill " + billId);
	}

	private JsonObject myCustomers(JsonObject dto) {
		String name = dto.has("jdAccount") && !dto.get("jdAccount").isJsonNull() ? dto.get("jdAccount").getAsString() : null;
		JsonObject acct = account(name);
		if (acct == null) {
			return result("500", "unknown account " + name);
		}
		String type = dto.has("type") && !dto.get("type").isJsonNull() ? dto.get("type").getAsString() : "ALL";
		JsonObject p = dto.has("page") && dto.get("page").isJsonObject() ? dto.getAsJsonObject("page") : new JsonObject();
		int curPage = p.has("curPage") ? Math.max(1, p.get("curPage").getAsInt()) : 1;
		int size = p.has("pageSize") && p.get("pageSize").getAsInt() > 0 ? p.get("pageSize").getAsInt() : GATEWAY_PAGE;
		JsonArray all = new JsonArray();
		for (JsonObject c : customers(acct.get("account").getAsString(), type)) {
			all.add(c);
		}
		JsonObject d = new JsonObject();
		d.add("list", page(all, curPage - 1, size));
		d.add("pageUtil", pageUtil(curPage, all.size(), size));
		return result("0", null, d, null);
	}

	/** A page (from 1) of GATEWAY_PAGE rows with its pageUtil; a page with no rows is a success too. */
	private static JsonObject paged(JsonArray rows, String page) {
		int curPage;
		try {
			curPage = Math.max(1, Integer.parseInt(page));
		} catch (NumberFormatException e) {
			curPage = 1;
		}
		JsonArray rowsOfPage = page(rows, curPage - 1, GATEWAY_PAGE);
		return result("0", null, rowsOfPage, pageUtil(curPage, rows.size(), GATEWAY_PAGE));
	}

	/**
	 * A settlement bill as the app reads it: ap = income lines, ar = deductions plus tax (type 5);
	 * a bill without lines has no feeVos at all.
	 */
	private static JsonObject bill(JsonObject b) {
		BigDecimal ap = BigDecimal.ZERO;
		BigDecimal ar = BigDecimal.ZERO;
		Map<Integer, BigDecimal> byType = new LinkedHashMap<Integer, BigDecimal>();
		for (JsonElement e : b.getAsJsonArray("details")) {
			int type = e.getAsJsonObject().get("businessType").getAsInt();
			BigDecimal money = e.getAsJsonObject().get("money").getAsBigDecimal();
			byType.put(type, byType.containsKey(type) ? byType.get(type).add(money) : money);
			if (type == 5 || money.signum() < 0) {
				ar = ar.add(money.abs());
			} else {
				ap = ap.add(money);
			}
		}
		JsonArray feeVos = new JsonArray();
		for (Map.Entry<Integer, BigDecimal> t : byType.entrySet()) {
			JsonObject vo = new JsonObject();
			vo.addProperty("businessType", t.getKey());
			vo.addProperty("money", t.getValue().setScale(2, RoundingMode.HALF_UP));
			feeVos.add(vo);
		}
		JsonObject out = new JsonObject();
		out.add("id", b.get("id"));
		out.add("month", b.get("month"));
		out.addProperty("apMoney", ap.setScale(2, RoundingMode.HALF_UP));
		out.addProperty("arMoney", ar.setScale(2, RoundingMode.HALF_UP));
		if (feeVos.size() > 0) {
			out.add("feeVos", feeVos);
		}
		out.add("status", b.get("status"));
		out.add("settlementOrgname", b.get("settlementOrgname"));
		out.add("createTime", b.get("createTime"));
		return out;
	}

	/** What the station's unconfirmed lines earn: all of them, or those of the given day. */
	private BigDecimal unconfirmedSum(String stationCode, Date day) {
		SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd");
		BigDecimal sum = BigDecimal.ZERO.setScale(2, RoundingMode.HALF_UP);
		JsonObject station = station(stationCode);
		if (station != null) {
			for (JsonElement e : station.getAsJsonArray("unconfirmed")) {
				if (day == null || date.format(day).equals(date.format(new Date(e.getAsJsonObject().get("createTime").getAsLong())))) {
					sum = sum.add(e.getAsJsonObject().get("money").getAsBigDecimal());
				}
			}
		}
		return sum.setScale(2, RoundingMode.HALF_UP);
	}

	/** What the month's settlement bills pay out: the sum of ap - ar. */
	private BigDecimal confirmedSum(String stationCode, String month) {
		BigDecimal sum = BigDecimal.ZERO.setScale(2, RoundingMode.HALF_UP);
		JsonObject station = station(stationCode);
		if (station != null) {
			for (JsonElement e : station.getAsJsonArray("bills")) {
				if (e.getAsJsonObject().get("month").getAsString().equals(month)) {
					JsonObject b = bill(e.getAsJsonObject());
					sum = sum.add(b.get("apMoney").getAsBigDecimal()).subtract(b.get("arMoney").getAsBigDecimal());
				}
			}
		}
		return sum.setScale(2, RoundingMode.HALF_UP);
	}

	// ---------------------------------------------------------------- helpers

	private JsonObject account(String name) {
		if (name == null) {
			return null;
		}
		for (JsonElement e : data.getAsJsonArray("accounts")) {
			String account = e.getAsJsonObject().get("account").getAsString();
			if (account.equals(name) || account.equals(BackendServer.decode(name))) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private JsonObject station(String code) {
		JsonObject stations = data.getAsJsonObject("stations");
		return code != null && stations.has(code) ? stations.getAsJsonObject(code) : null;
	}

	private String stationName(String code) {
		JsonObject s = station(code);
		return s == null ? "" : s.get("name").getAsString();
	}

	/** data[section][account], created empty when missing. */
	private JsonArray list(String section, String account) {
		return list(data.getAsJsonObject(section), account);
	}

	private static JsonArray list(JsonObject byAccount, String account) {
		if (!byAccount.has(account)) {
			byAccount.add(account, new JsonArray());
		}
		return byAccount.getAsJsonArray(account);
	}

	private static JsonObject find(JsonArray items, String field, String value) {
		for (JsonElement e : items) {
			JsonElement v = e.getAsJsonObject().get(field);
			if (v != null && !v.isJsonNull() && v.getAsString().equals(value)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private static JsonArray page(JsonArray all, int index, int size) {
		JsonArray out = new JsonArray();
		for (int i = index * size; i >= 0 && i < all.size() && i < (index + 1) * size; i++) {
			out.add(all.get(i));
		}
		return out;
	}

	private static JsonObject pageUtil(int curPage, int total, int size) {
		JsonObject p = new JsonObject();
		p.addProperty("curPage", curPage);
		p.addProperty("totalPage", Math.max(1, (total + size - 1) / size));
		p.addProperty("pageSize", size);
		p.addProperty("totalRow", total);
		return p;
	}

	private static String str(JsonArray args, int i) {
		return i < args.size() && !args.get(i).isJsonNull() ? args.get(i).getAsString() : null;
	}

	private static long longParam(BackendServer.Request r, String name) {
		try {
			return Long.parseLong(r.param(name));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String thisMonth() {
		return new SimpleDateFormat("yyyy-MM").format(new Date());
	}

	private static JsonObject ok(JsonElement data) {
		JsonObject o = new JsonObject();
		o.addProperty("code", 0);
		o.add("data", data);
		return o;
	}

	private static JsonObject fail(int code, String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("code", code);
		o.addProperty("msg", msg);
		return o;
	}

	private static JsonObject result(String resultCode, String msg) {
		return result(resultCode, msg, null, null);
	}

	private static JsonObject result(String resultCode, String msg, JsonElement data, JsonObject pageUtil) {
		JsonObject o = new JsonObject();
		o.addProperty("resultCode", resultCode);
		if (msg != null) {
			o.addProperty("msg", msg);
		}
		if (data != null) {
			o.add("data", data);
		}
		if (pageUtil != null) {
			o.add("pageUtil", pageUtil);
		}
		return o;
	}
}
