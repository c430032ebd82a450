/*
 * Stand-in for the backend and for FCM, which cannot be had here: the REST API under
 * /mobileservices/prod/api/, the UDP relay that receives the position datagrams and FCM's send
 * endpoint /fcm/send, in memory on 127.0.0.1.
 */
package cz.quadelia.mft.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import cz.quadelia.mft.common.helpers.JsonUTCDateAdapter;
import cz.quadelia.mft.common.helpers.NetworkHelper;
import cz.quadelia.mft.common.helpers.SecurityHelper;
import cz.quadelia.mft.dto.ConfigurationDto;
import cz.quadelia.mft.dto.DeviceDto;
import cz.quadelia.mft.dto.DownloadSituationDto;
import cz.quadelia.mft.dto.OrganizationDto;
import cz.quadelia.mft.dto.OrganizationJsonConfig;
import cz.quadelia.mft.dto.PairingDto;
import cz.quadelia.mft.dto.PointDto;
import cz.quadelia.mft.dto.ServiceResponseDto;
import cz.quadelia.mft.dto.SituationDto;
import cz.quadelia.mft.dto.StateDto;
import cz.quadelia.mft.dto.TripDto;
import cz.quadelia.mft.dto.UserAndOrganizationDto;
import cz.quadelia.mft.dto.UserDto;
import cz.quadelia.mft.dto.VehicleDto;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Function;

public class StubServer {

	private static final String API = "/mobileservices/prod/api/";

	/**
	 * An organization with its devices and states (in dto) and what else the server keeps for it.
	 */
	public static class Organization {
		public final OrganizationDto dto;
		public final UserDto user;
		public final ArrayList<PointDto> points = new ArrayList<>();
		public final ArrayList<VehicleDto> vehicles = new ArrayList<>();
		public final ArrayList<TripDto> trips = new ArrayList<>();

		Organization(final OrganizationDto dto, final UserDto user) {
			this.dto = dto;
			this.user = user;
		}
	}

	/**
	 * {status, data, exceptionInfo}, as the app's ServiceResponseDto subclasses read it.
	 */
	static class Answer extends ServiceResponseDto {
		Object data;
	}

	private final Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new JsonUTCDateAdapter()).create();

	private final List<Organization> organizations = Collections.synchronizedList(new ArrayList<Organization>());

	private final List<SituationDto> situations = Collections.synchronizedList(new ArrayList<SituationDto>());

	private final List<JsonObject> fcmMessages = Collections.synchronizedList(new ArrayList<JsonObject>());

	/** Security keys of the paired devices, by device id. */
	private final Map<Long, UUID> keys = new HashMap<>();

	/** Devices whose pairing has been answered with accepted true; pairing again gets 40000. */
	private final Set<Long> pairingDone = new HashSet<>();

	private long lastId = 1000;

	private final int httpPort;
	private final int relayPort;
	private HttpServer http;
	private DatagramSocket relay;

	/**
	 * Port 0 takes a free port.
	 */
	public StubServer(final int httpPort, final int relayPort) {
		this.httpPort = httpPort;
		this.relayPort = relayPort;
	}

	/**
	 * Starts alone: arguments HTTP port and relay port (8089 and 40003 when left out).
	 */
	public static void main(final String[] args) throws IOException {
		StubServer server = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8089,
				args.length > 1 ? Integer.parseInt(args[1]) : 40003);
		server.start();
		System.out.println("-Dmft.server=" + server.getServerUrl() + " -Dmft.relay=" + server.getRelayUri());
	}

	public void start() throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpPort), 0);
		http.createContext("/", this::handle);
		http.start();
		relay = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), relayPort));
		Thread receiver = new Thread(this::receive, "StubServer relay");
		receiver.setDaemon(true);
		receiver.start();
	}

	public void stop() {
		http.stop(0);
		relay.close();
	}

	public int getHttpPort() {
		return http.getAddress().getPort();
	}

	public int getRelayPort() {
		return relay.getLocalPort();
	}

	/** The value for the system property mft.server. */
	public String getServerUrl() {
		return "http://127.0.0.1:" + getHttpPort();
	}

	/** The value for the system property mft.relay. */
	public String getRelayUri() {
		return "my://127.0.0.1:" + getRelayPort();
	}

	public List<Organization> getOrganizations() {
		return organizations;
	}

	/** Every situation the relay accepted, in the order received. */
	public List<SituationDto> getSituations() {
		return situations;
	}

	/** Every message posted to /fcm/send, as sent. */
	public List<JsonObject> getFcmMessages() {
		return fcmMessages;
	}

	private void handle(final HttpExchange exchange) throws IOException {
		String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
		String path = exchange.getRequestURI().getPath();
		String out;
		int code = 200;
		try {
			synchronized (this) {
				// Every post is recorded and answered with a fresh message_id over plain HTTP.
				// Unlike FCM, no Authorization header is checked and nothing is delivered to any
				// device.
				if (path.equals("/fcm/send")) {
					fcmMessages.add(gson.fromJson(body, JsonObject.class));
					out = "{\"message_id\":" + (++lastId) + "}";
				} else if (path.startsWith(API)) {
					Answer answer = api(exchange.getRequestMethod(), path.substring(API.length()).split("/"),
							query(exchange.getRequestURI().getRawQuery()), body, exchange.getRequestHeaders());
					if (answer == null) {
						code = 404;
						out = "Not found";
					} else {
						out = gson.toJson(answer);
					}
				} else {
					code = 404;
					out = "Not found";
				}
			}
		} catch (Exception e) {
			StringWriter trace = new StringWriter();
			e.printStackTrace(new PrintWriter(trace));
			out = gson.toJson(error(ServiceResponseDto.EXCEPTION, e.toString(), trace.toString()));
		}
		byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(code, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	/**
	 * Answers one API call; null for a call the API does not have.
	 */
	private Answer api(final String method, final String[] p, final Map<String, String> query, final String body,
			final Headers headers) {
		String call = method + " " + p[0];
		if (call.equals("POST createnewuserandorg")) {
			return createOrganization(gson.fromJson(body, UserAndOrganizationDto.class));
		}
		if (call.equals("PUT pairdevice")) {
			return pair(gson.fromJson(body, PairingDto.class));
		}
		DeviceDto me = authorized(headers);
		if (me == null) {
			return error(ServiceResponseDto.STATUS_UNAUTHORIZED, "Unauthorized", null);
		}
		Organization org = organization(me.idOrg);
		Long id = p.length > 1 ? Long.valueOf(p[1]) : null;
		String action = p.length > 2 ? p[2] : "";
		Answer answer = new Answer();
		switch (call) {
			case "GET deviceconfig":
				DeviceDto device = find(org.dto.devices, Long.valueOf(query.get("idDev")), d -> d.idDev);
				if (device == null) {
					return error(ServiceResponseDto.STATUS_ERROR, "No device " + query.get("idDev"), null);
				}
				answer.data = new ConfigurationDto(org.dto.name, new OrganizationJsonConfig(1, new HashMap<String, String>(),
						org.points), org.dto.states, org.points, device, org.dto.devices, org.vehicles);
				return answer;
			case "POST device":
				DeviceDto sent = gson.fromJson(body, DeviceDto.class);
				answer.data = new DeviceDto(org.dto.idOrg, ++lastId, sent.name, sent.phoneNumber, null,
						Boolean.TRUE.equals(sent.accepted), false, sent.rights);
				org.dto.devices.add((DeviceDto) answer.data);
				return answer;
			case "PUT device":
				device = find(org.dto.devices, id, d -> d.idDev);
				if (device == null) {
					return error(ServiceResponseDto.STATUS_ERROR, "No device " + id, null);
				}
				if (action.equals("accept")) {
					device.accepted = true;
				} else if (action.equals("unpair")) {
					device.paired = false;
					keys.remove(id);
					pairingDone.remove(id);
				} else {
					sent = gson.fromJson(body, DeviceDto.class);
					device.name = sent.name;
					device.phoneNumber = sent.phoneNumber;
				}
				answer.data = device;
				return answer;
			case "DELETE device":
				keys.remove(id);
				pairingDone.remove(id);
				return crud(method, org.dto.devices, id, null, d -> d.idDev, null);
			case "DELETE vehicle":
				// the organization's trips keep no reference to a deleted vehicle
				for (TripDto t : org.trips) {
					if (id.equals(t.idVeh)) {
						t.idVeh = null;
					}
				}
			case "POST vehicle":
			case "PUT vehicle":
				return crud(method, org.vehicles, id, gson.fromJson(body, VehicleDto.class), v -> v.idVeh, (v, i) -> v.idVeh = i);
			case "POST state":
			case "PUT state":
			case "DELETE state":
				StateDto state = gson.fromJson(body, StateDto.class);
				if (state != null) {
					state.idOrg = org.dto.idOrg;
				}
				return crud(method, org.dto.states, id, state, s -> s.idSta, (s, i) -> s.idSta = i);
			case "POST point":
			case "PUT point":
			case "DELETE point":
				PointDto point = gson.fromJson(body, PointDto.class);
				return crud(method, org.points, method.equals("PUT") ? point.idPoi : id, point, x -> x.idPoi, (x, i) -> x.idPoi = i);
			case "POST trip":
			case "PUT trip":
			case "DELETE trip":
				TripDto trip = gson.fromJson(body, TripDto.class);
				if (trip != null && trip.idDev == null) {
					trip.idDev = me.idDev;
				}
				if (action.equals("end") && find(org.trips, id, t -> t.idTri) != null) {
					// the end of a stored trip: the fields sent over those it has
					JsonObject ended = gson.toJsonTree(find(org.trips, id, t -> t.idTri)).getAsJsonObject();
					for (Map.Entry<String, JsonElement> field : gson.fromJson(body, JsonObject.class).entrySet()) {
						ended.add(field.getKey(), field.getValue());
					}
					trip = gson.fromJson(ended, TripDto.class);
				}
				return crud(method, org.trips, id, trip, t -> t.idTri, (t, i) -> t.idTri = i);
			case "GET trip":
				Long idDev = Long.valueOf(query.get("iddev"));
				Date since = date(query.get("sincetime"));
				ArrayList<TripDto> trips = new ArrayList<>();
				for (TripDto t : org.trips) {
					if (idDev.equals(t.idDev) && t.startTime != null && (since == null || !t.startTime.before(since))) {
						trips.add(t);
					}
				}
				answer.data = trips;
				return answer;
			case "GET situation":
				since = date(query.get("sincetime"));
				ArrayList<DownloadSituationDto> latest = new ArrayList<>();
				for (DeviceDto d : org.dto.devices) {
					SituationDto s = latestSituation(d);
					if (s != null && (since == null || s.getGpsTime() >= since.getTime())) {
						latest.add(new DownloadSituationDto(s.getIdOrg(), (long) s.getIdDevice(), (long) s.getIdStatus(),
								(long) s.getIdVehicle(), s.getGpsFix(), s.getAccuracy(), new Date(s.getGpsTime()), s.getLat(),
								s.getLon(), s.getAlt(), s.getSpeed(), s.getBearing()));
					}
				}
				answer.data = latest;
				return answer;
			case "PUT updatemymsgtoken":
				me.msgToken = query.get("token");
				answer.data = me;
				return answer;
			default:
				return null;
		}
	}

	/**
	 * A new user and organization with its devices (accepted from the start) and states; 20000 when
	 * the user's e-mail is taken.
	 */
	private Answer createOrganization(final UserAndOrganizationDto sent) {
		for (Organization o : organizations) {
			if (o.user.login.equalsIgnoreCase(sent.user.login)) {
				return error(ServiceResponseDto.USER_ALREADY_EXISTS, "User already exists", null);
			}
		}
		String idOrg = "org" + (++lastId);
		ArrayList<DeviceDto> devices = new ArrayList<>();
		for (DeviceDto d : sent.organization.devices) {
			devices.add(new DeviceDto(idOrg, ++lastId, d.name, d.phoneNumber, null, true, false, d.rights));
		}
		ArrayList<StateDto> states = new ArrayList<>();
		for (StateDto s : sent.organization.states) {
			states.add(new StateDto(++lastId, idOrg, s.name, s.color, s.type));
		}
		OrganizationDto o = sent.organization;
		Organization org = new Organization(new OrganizationDto(idOrg, o.rn, o.name, o.street, o.city, o.postalCode, o.region,
				o.country, UUID.randomUUID().toString().substring(0, 8).toUpperCase(), devices, states),
				new UserDto("user" + (++lastId), idOrg, sent.user.login, sent.user.password));
		organizations.add(org);
		UserAndOrganizationDto created = new UserAndOrganizationDto();
		created.organization = org.dto;
		created.user = new UserDto(org.user.idUser, idOrg, org.user.login, null);
		Answer answer = new Answer();
		answer.data = created;
		return answer;
	}

	/**
	 * Pairs the organization's device of that number (a new device, not accepted, when there is none):
	 * 40020 for an unknown acceptance key, 40000 once a pairing was answered with accepted true.
	 */
	private Answer pair(final PairingDto sent) {
		Organization org = null;
		for (Organization o : organizations) {
			if (o.dto.acceptanceKey.equals(sent.acceptanceKey)) {
				org = o;
			}
		}
		if (org == null) {
			return error(ServiceResponseDto.NON_EXISTING_ACCEPTANCE_KEY, "Non existing acceptance key", null);
		}
		DeviceDto device = null;
		for (DeviceDto d : org.dto.devices) {
			if (Objects.equals(d.phoneNumber, sent.phoneNumber)) {
				device = d;
			}
		}
		if (device == null) {
			device = new DeviceDto(org.dto.idOrg, ++lastId, sent.deviceName, sent.phoneNumber, null, false, false, null);
			org.dto.devices.add(device);
		}
		if (pairingDone.contains(device.idDev)) {
			return error(ServiceResponseDto.PAIRING_ALREADY_PAIRED, "Device already paired", null);
		}
		device.paired = true;
		if (!keys.containsKey(device.idDev)) {
			keys.put(device.idDev, UUID.randomUUID());
		}
		if (device.accepted) {
			pairingDone.add(device.idDev);
		}
		Answer answer = new Answer();
		answer.data = new PairingDto(org.dto.idOrg, device.idDev, keys.get(device.idDev), org.dto.acceptanceKey,
				device.accepted, true, device.name, device.phoneNumber);
		return answer;
	}

	/**
	 * The paired and accepted device that the organization, device and key headers name, or null.
	 */
	private DeviceDto authorized(final Headers headers) {
		Organization org = organization(headers.getFirst(NetworkHelper.HEADER_ORGANIZATION));
		if (org != null) {
			for (DeviceDto d : org.dto.devices) {
				if (String.valueOf(d.idDev).equals(headers.getFirst(NetworkHelper.HEADER_DEVICE)) && d.paired && d.accepted
						&& keys.containsKey(d.idDev) && keys.get(d.idDev).toString().equals(headers.getFirst(NetworkHelper.HEADER_SECURITY_KEY))) {
					return d;
				}
			}
		}
		return null;
	}

	private Organization organization(final String idOrg) {
		for (Organization o : organizations) {
			if (o.dto.idOrg.equals(idOrg)) {
				return o;
			}
		}
		return null;
	}

	/**
	 * POST adds the item under a new id, PUT replaces the item of that id, DELETE removes it.
	 */
	private <T> Answer crud(final String method, final List<T> list, final Long id, final T item,
			final Function<T, Long> idOf, final BiConsumer<T, Long> setId) {
		Answer answer = new Answer();
		if (method.equals("POST")) {
			setId.accept(item, ++lastId);
			list.add(item);
			answer.data = item;
			return answer;
		}
		T old = find(list, id, idOf);
		if (old == null) {
			return error(ServiceResponseDto.STATUS_ERROR, "Not found: " + id, null);
		}
		if (method.equals("DELETE")) {
			list.remove(old);
		} else {
			setId.accept(item, id);
			list.set(list.indexOf(old), item);
			answer.data = item;
		}
		return answer;
	}

	private static <T> T find(final List<T> list, final Long id, final Function<T, Long> idOf) {
		for (T item : list) {
			if (idOf.apply(item).equals(id)) {
				return item;
			}
		}
		return null;
	}

	private static Answer error(final int status, final String message, final String stackTrace) {
		Answer answer = new Answer();
		answer.status = status;
		answer.exceptionInfo = answer.new ExceptionInfo();
		answer.exceptionInfo.message = message;
		answer.exceptionInfo.stackTrace = stackTrace;
		return answer;
	}

	private SituationDto latestSituation(final DeviceDto device) {
		SituationDto latest = null;
		synchronized (situations) {
			for (SituationDto s : situations) {
				if (s.getIdOrg().equals(device.idOrg) && device.idDev.equals((long) s.getIdDevice())
						&& (latest == null || s.getGpsTime() > latest.getGpsTime())) {
					latest = s;
				}
			}
		}
		return latest;
	}

	/** A query's time, read as a server reads it: ISO 8601 in ASCII digits, else an error answer. */
	private Date date(final String value) {
		return value == null ? null : new Date(Instant.parse(value).toEpochMilli());
	}

	private static Map<String, String> query(final String rawQuery) throws IOException {
		Map<String, String> query = new HashMap<>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				String[] kv = pair.split("=", 2);
				query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
			}
		}
		return query;
	}

	private static byte[] readAll(final InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private void receive() {
		byte[] buffer = new byte[2048];
		while (!relay.isClosed()) {
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
			try {
				relay.receive(packet);
				store(ByteBuffer.wrap(packet.getData(), 0, packet.getLength()).order(ByteOrder.LITTLE_ENDIAN));
			} catch (Exception e) {
				if (!relay.isClosed()) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Reads a datagram as AvlMessageHelper writes it (8-byte header, length-prefixed security block,
	 * tag-length-value fields) and keeps it when the security block matches the device's key.
	 */
	private void store(final ByteBuffer datagram) throws Exception {
		datagram.position(8);
		byte[] security = new byte[datagram.getShort()];
		datagram.get(security);
		SituationDto s = new SituationDto();
		while (datagram.hasRemaining()) {
			byte tag = datagram.get();
			short length = datagram.getShort();
			switch (tag) {
				case SituationDto.tagIdOrg:
					byte[] text = new byte[length];
					datagram.get(text);
					s.setIdOrg(new String(text, StandardCharsets.UTF_8));
					break;
				case SituationDto.tagIdDevice: s.setIdDevice(datagram.getInt()); break;
				case SituationDto.tagIdVehicle: s.setIdVehicle(datagram.getInt()); break;
				case SituationDto.tagIdStatus: s.setIdStatus(datagram.getInt()); break;
				case SituationDto.tagGpsTime: s.setGpsTime(datagram.getLong()); break;
				case SituationDto.tagGpsFix: s.setGpsFix(datagram.get() == 1); break;
				case SituationDto.tagAccuracy: s.setAccuracy(datagram.getFloat()); break;
				case SituationDto.taglat: s.setLat(datagram.getDouble()); break;
				case SituationDto.taglon: s.setLon(datagram.getDouble()); break;
				case SituationDto.tagAlt: s.setAlt(datagram.getDouble()); break;
				case SituationDto.tagSpeed: s.setSpeed(datagram.getShort()); break;
				case SituationDto.tagBearing: s.setBearing(datagram.getShort()); break;
				default: return;
			}
		}
		synchronized (this) {
			UUID key = keys.get((long) s.getIdDevice());
			Organization org = organization(s.getIdOrg());
			if (key != null && org != null && find(org.dto.devices, (long) s.getIdDevice(), d -> d.idDev) != null
					&& MessageDigest.isEqual(security,
							SecurityHelper.GetSecurityBytes(s.getIdOrg(), s.getIdDevice(), s.getGpsTime(), key.toString()))) {
				situations.add(s);
			}
		}
	}
}
