// Stand-in for base-service, which can't be had: answers from organizations.csv. Run with a user id and an
// organization id, it prints a token for that user instead, as the sign-in service would.
package io.buildrun.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.choerodon.core.helper.ApplicationContextHelper;
import io.choerodon.core.helper.UserDetailJWTHelper;
import io.choerodon.core.oauth.CustomUserDetails;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaseService {
    private static final UserDetailJWTHelper JWT_HELPER = ApplicationContextHelper.getInstance().getUserDetailJWTHelper();
    private static final List<String[]> ORGANIZATIONS = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        if (args.length == 2) {
            CustomUserDetails user = new CustomUserDetails("user" + args[0], "unknown", Collections.emptyList());
            user.setUserId(Long.valueOf(args[0]));
            user.setOrganizationId(Long.valueOf(args[1]));
            System.out.println(JWT_HELPER.userDetailToJWT(user));
            return;
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(BaseService.class.getResourceAsStream("organizations.csv")))) {
            reader.lines().filter(line -> !line.startsWith("#")).forEach(line -> ORGANIZATIONS.add(line.split(",")));
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", args.length > 0 ? Integer.parseInt(args[0]) : 8030), 0);
        server.createContext("/v1/organizations/", BaseService::answer);
        server.start();
    }

    private static void answer(HttpExchange exchange) throws IOException {
        String auth = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
        CustomUserDetails user = JWT_HELPER.jwtToUser(auth.replaceFirst("^Bearer ", ""));
        System.out.println(exchange.getRequestURI() + " user=" + (user == null ? null : user.getUserId())
                + " x-buildrun-request-id=" + exchange.getRequestHeaders().getFirst("x-buildrun-request-id"));
        // /v1/organizations/{id}/subOrgIds or /v1/organizations/{id}/subOrgIdsByOrgType?type=T
        String[] path = exchange.getRequestURI().getPath().split("/");
        String query = String.valueOf(exchange.getRequestURI().getQuery());
        if (user == null) {
            exchange.sendResponseHeaders(401, -1);
        } else if (path.length != 5 || ORGANIZATIONS.stream().noneMatch(org -> org[0].equals(path[3]))) {
            exchange.sendResponseHeaders(200, -1);
        } else {
            List<String> ids = new ArrayList<>();
            below(path[3], path[4].endsWith("ByOrgType") ? query.replaceFirst("^type=", "") : null, ids);
            byte[] body = ("[" + String.join(",", ids) + "]").getBytes();
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
        }
        exchange.close();
    }

    // Adds the ids of all organizations below id, of the given type when it isn't null.
    private static void below(String id, String type, List<String> ids) {
        for (String[] org : ORGANIZATIONS) {
            if (org[1].equals(id)) {
                if (type == null || type.equals(org[2])) {
                    ids.add(org[0]);
                }
                below(org[0], type, ids);
            }
        }
    }
}
