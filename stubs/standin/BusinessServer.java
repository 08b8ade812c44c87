/*
 * Stand-in for the business server that the app reaches through NetInterface; not the real
 * server. A small HTTP server on the JDK's own com.sun.net.httpserver, its data in memory, with
 * one estate account given on its command line; everything else is created through the app.
 * It answers the request codes the app sends, with the fields the app reads.
 *
 * Run: java stubs/standin/BusinessServer.java <phone> <password> <estate name> [port, 8080]
 * then point the app at it: -Dfastkey.server=http://127.0.0.1:<port>/f/business/
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

public class BusinessServer {
	private static final int ESTATES_ID = 1;

	static class Account {
		int id;
		String name, phone, password, createtime;
		boolean admin;
	}

	static class Lock {
		int id, build, category, number;
		String name, keyval, createtime;
	}

	static class Build {
		int id;
		String name;
	}

	static class Key {
		int id, build;
		String phone, name, time, gates, doors;
	}

	private final String estate;
	private final List<Account> accounts = new ArrayList<>();
	private final List<Build> builds = new ArrayList<>();
	private final List<Lock> locks = new ArrayList<>();
	private final List<Key> keys = new ArrayList<>();
	private final Random random = new Random();
	private int nextId = 1;
	private HttpServer http;

	public BusinessServer(String phone, String password, String estate) {
		this.estate = estate;
		Account owner = new Account();
		owner.id = nextId++;
		owner.name = estate;
		owner.phone = phone;
		owner.password = password;
		owner.createtime = now();
		accounts.add(owner);
	}

	public static void main(String[] args) throws IOException {
		if (args.length < 3) {
			System.err.println("usage: BusinessServer <phone> <password> <estate name> [port]");
			System.exit(2);
		}
		int port = args.length > 3 ? Integer.parseInt(args[3]) : 8080;
		new BusinessServer(args[0], args[1], args[2]).start(port);
		System.out.println("business stand-in on http://127.0.0.1:" + port + "/f/business/");
	}

	public void start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	public void stop() {
		http.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		String reply;
		try {
			Map<String, String> form = parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			synchronized (this) {
				reply = answer(form);
			}
		} catch (RuntimeException e) {
			reply = error("bad request: " + e.getMessage());
		}
		byte[] body = reply.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static Map<String, String> parse(String body) {
		Map<String, String> form = new HashMap<>();
		for (String pair : body.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			form.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return form;
	}

	private String answer(Map<String, String> f) {
		int code = Integer.parseInt(f.getOrDefault("code", "0"));
		if (code == 182)
			return login(f);
		if (code == 181) {
			if (byPhone(f.get("phone")) == null)
				return error("账号不存在");
			System.out.println("verification code for " + f.get("phone") + ": " + (100000 + random.nextInt(900000)));
			return ok(new LinkedHashMap<>());
		}
		Account caller = account(f.get("estate_account_id"));
		if (caller == null || caller.password == null)
			return error("账号不存在");
		if (!verify(f, caller.password).equals(f.get("vkey")))
			return error("校验失败");
		Map<String, Object> out = new LinkedHashMap<>();
		switch (code) {
		case 212: {
			List<Object> infos = new ArrayList<>();
			for (Build b : builds) {
				int count = 0;
				for (Lock l : locks)
					if (l.category != 1 && l.build == b.id)
						count++;
				infos.add(row("build_id", b.id, "name", b.name, "count(l.lock_id)", count));
			}
			out.put("infos", infos);
			return ok(out);
		}
		case 211: {
			List<Object> infos = new ArrayList<>();
			for (Lock l : locks)
				infos.add(row("lock_id", l.id, "build_id", l.build, "lname", l.name, "category", l.category,
						"number", l.number, "keyval", l.keyval, "createtime", l.createtime));
			out.put("infos", infos);
			return ok(out);
		}
		case 241:
		case 246: {
			int build = code == 246 ? Integer.parseInt(f.get("build_id")) : 0;
			if (code == 246 && buildById(build) == null)
				return error("楼栋不存在");
			Lock l = new Lock();
			l.id = nextId++;
			l.build = build;
			l.category = code == 241 ? 1 : 6;
			l.number = locks.size() + 1;
			l.name = f.get("lock_name");
			l.keyval = newKeyval();
			l.createtime = now();
			locks.add(l);
			out.put("lock_id", l.id);
			out.put("ssid_dm", l.keyval);
			return ok(out);
		}
		case 245: {
			Build b = new Build();
			b.id = nextId++;
			b.name = f.get("build_name");
			builds.add(b);
			out.put("build_id", b.id);
			return ok(out);
		}
		case 251: {
			Lock l = lockById(f.get("lock_id"));
			if (l == null)
				return error("门锁不存在");
			l.name = f.get("lock_name");
			return ok(out);
		}
		case 281: {
			if (byPhone(f.get("phone")) != null)
				return error("手机号已存在");
			Account a = new Account();
			a.id = nextId++;
			a.name = f.get("name");
			a.phone = f.get("phone");
			a.createtime = now();
			a.admin = true;
			accounts.add(a);
			out.put("estate_account_id", a.id);
			return ok(out);
		}
		case 284: {
			if (!String.valueOf(ESTATES_ID).equals(f.get("estates_id")))
				return error("小区不存在");
			List<Object> infos = new ArrayList<>();
			for (Account a : accounts)
				if (a.admin)
					infos.add(row("estate_account_id", a.id, "name", a.name, "phone", a.phone, "createtime", a.createtime));
			out.put("infos", infos);
			return ok(out);
		}
		case 285:
		case 287: {
			Account a = account(f.get("account_id"));
			if (a == null || !a.admin)
				return error("管理员不存在");
			if (code == 285)
				a.name = f.get("name");
			else
				accounts.remove(a);
			return ok(out);
		}
		case 311: {
			int offset = Integer.parseInt(f.get("offset"));
			int limit = Integer.parseInt(f.get("limit"));
			List<Object> infos = new ArrayList<>();
			for (int i = offset; i < keys.size() && i < offset + limit; i++) {
				Key k = keys.get(i);
				infos.add(row("customer_keys_id", k.id, "phone", k.phone, "keys_name", k.name, "build_id", k.build, "get_time", k.time));
			}
			out.put("infos", infos);
			return ok(out);
		}
		case 337: {
			int build = Integer.parseInt(f.get("build_id"));
			if (build != 0 && buildById(build) == null)
				return error("楼栋不存在");
			if (!locksExist(f.get("estates"), 1, 0) || !locksExist(f.get("build"), 6, build))
				return error("门锁不存在");
			Key k = new Key();
			k.id = nextId++;
			k.build = build;
			k.phone = f.get("phone");
			k.name = f.get("getkey_pan");
			k.gates = f.get("estates");
			k.doors = f.get("build");
			k.time = now();
			keys.add(k);
			System.out.println("key " + k.id + " for " + k.phone + ": gates [" + k.gates + "] doors [" + k.doors + "]");
			out.put("key_id", k.id);
			return ok(out);
		}
		case 286:
		case 371: {
			Key k = null;
			for (Key each : keys)
				if (String.valueOf(each.id).equals(f.get("customer_keys_id")))
					k = each;
			if (k == null)
				return error("钥匙不存在");
			if (code == 286)
				k.name = f.get("name");
			else
				keys.remove(k);
			return ok(out);
		}
		default:
			return error("unknown code " + code);
		}
	}

	private String login(Map<String, String> f) {
		Account a = byPhone(f.get("phone"));
		if (a == null || a.password == null)
			return error("账号不存在");
		if (!md5(a.password).equals(f.get("captcha")))
			return error("密码错误");
		int gates = 0, admins = 0;
		for (Lock l : locks)
			if (l.category == 1)
				gates++;
		for (Account each : accounts)
			if (each.admin)
				admins++;
		Map<String, Object> out = new LinkedHashMap<>();
		out.put("estate_account_id", a.id);
		out.put("estates_id", ESTATES_ID);
		out.put("firlock_num", gates);
		out.put("build_num", builds.size());
		out.put("b_num", admins);
		out.put("customer_keys_id", keys.size());
		out.put("name", estate);
		out.put("address", "");
		return ok(out);
	}

	/** NetInterface.getPostVerify's rule: the fields but vkey sorted by name, then the password's MD5. */
	private static String verify(Map<String, String> f, String password) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : new TreeMap<>(f).entrySet()) {
			if (e.getKey().equals("vkey"))
				continue;
			if (sb.length() > 0)
				sb.append('&');
			sb.append(e.getKey()).append('=').append(e.getValue());
		}
		return md5(sb + md5(password));
	}

	private boolean locksExist(String ids, int category, int build) {
		if (ids == null || ids.isEmpty())
			return true;
		for (String id : ids.split(",")) {
			Lock l = lockById(id);
			if (l == null || l.category != category || (category != 1 && l.build != build))
				return false;
		}
		return true;
	}

	private String newKeyval() {
		while (true) {
			String k = String.format("%08X", random.nextInt());
			boolean taken = false;
			for (Lock l : locks)
				taken |= l.keyval.equals(k);
			if (!taken)
				return k;
		}
	}

	private Account account(String id) {
		for (Account a : accounts)
			if (String.valueOf(a.id).equals(id))
				return a;
		return null;
	}

	private Account byPhone(String phone) {
		for (Account a : accounts)
			if (a.phone.equals(phone))
				return a;
		return null;
	}

	private Lock lockById(String id) {
		for (Lock l : locks)
			if (String.valueOf(l.id).equals(id))
				return l;
		return null;
	}

	private Build buildById(int id) {
		for (Build b : builds)
			if (b.id == id)
				return b;
		return null;
	}

	private static Map<String, Object> row(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static String ok(Map<String, Object> out) {
		Map<String, Object> all = new LinkedHashMap<>();
		all.put("result", 1);
		all.putAll(out);
		return json(all);
	}

	private static String error(String text) {
		return json(row("result", 0, "error", text));
	}

	private static String json(Object v) {
		if (v == null)
			return "null";
		if (v instanceof Number)
			return v.toString();
		if (v instanceof Map) {
			StringBuilder sb = new StringBuilder("{");
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet())
				sb.append(sb.length() > 1 ? "," : "").append(json(e.getKey())).append(':').append(json(e.getValue()));
			return sb.append('}').toString();
		}
		if (v instanceof List) {
			StringBuilder sb = new StringBuilder("[");
			for (Object e : (List<?>) v)
				sb.append(sb.length() > 1 ? "," : "").append(json(e));
			return sb.append(']').toString();
		}
		StringBuilder sb = new StringBuilder("\"");
		for (char c : v.toString().toCharArray()) {
			if (c == '"' || c == '\\')
				sb.append('\\').append(c);
			else if (c < 0x20 || c > 0x7e)
				sb.append(String.format("\\u%04x", (int) c));
			else
				sb.append(c);
		}
		return sb.append('"').toString();
	}

	private static String md5(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)))
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
