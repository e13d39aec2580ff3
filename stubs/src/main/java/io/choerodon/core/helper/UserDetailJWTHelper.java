// Stand-in for the core library's JWT helper, which can't be had: an HS256 JWT with a fixed key.
package io.choerodon.core.helper;

import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.crypto.MACSigner;
import com.nimbusds.jose.crypto.MACVerifier;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.SignedJWT;

import io.choerodon.core.oauth.CustomUserDetails;

import java.text.ParseException;
import java.util.Collections;

public class UserDetailJWTHelper {
    private static final byte[] KEY = "stand-in-signing-key-of-32-bytes".getBytes();

    public String userDetailToJWT(CustomUserDetails user) {
        JWTClaimsSet claims = new JWTClaimsSet.Builder()
                .subject(user.getUsername())
                .claim("userId", user.getUserId())
                .claim("organizationId", user.getOrganizationId())
                .claim("language", user.getLanguage())
                .claim("timeZone", user.getTimeZone())
                .build();
        SignedJWT jwt = new SignedJWT(new JWSHeader(JWSAlgorithm.HS256), claims);
        try {
            jwt.sign(new MACSigner(KEY));
        } catch (JOSEException e) {
            throw new IllegalStateException(e);
        }
        return jwt.serialize();
    }

    public CustomUserDetails jwtToUser(String token) {
        try {
            SignedJWT jwt = SignedJWT.parse(token);
            if (!jwt.verify(new MACVerifier(KEY))) {
                return null;
            }
            JWTClaimsSet claims = jwt.getJWTClaimsSet();
            CustomUserDetails user = new CustomUserDetails(claims.getSubject(), "unknown", Collections.emptyList());
            user.setUserId(claims.getLongClaim("userId"));
            user.setOrganizationId(claims.getLongClaim("organizationId"));
            user.setLanguage(claims.getStringClaim("language"));
            user.setTimeZone(claims.getStringClaim("timeZone"));
            return user;
        } catch (ParseException | JOSEException e) {
            return null;
        }
    }
}
