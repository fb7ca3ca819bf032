/*
 * Builds a description of every HTTP endpoint this application serves by reading Spring MVC's
 * handler mappings and the annotations on each handler method. loadServiceExposedURLs walks each
 * mapping and emits one ServiceEndpointDTO per path pattern and HTTP method. Each DTO carries a
 * gateway visibility flag, an authorization marker derived from @PreAuthorize, and limits from
 * @ConvergenceEndpointInfo. The private parsers turn annotation strings such as "200KB", "10s" or
 * "max_per_ip:100:1m" into numbers. Any malformed value throws a RuntimeException that aborts the
 * whole scan.
 */
package io.drarinex.services.infrastructure;

import io.drarinex.common.annotations.ConvergenceEndpointInfo;
import io.drarinex.common.annotations.HideFromApiGateway;
import io.drarinex.services.dto.ConvergenceEndpointRateLimitPolicy;
import io.drarinex.services.dto.ServiceEndpointDTO;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Pattern;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.stereotype.Component;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.mvc.method.RequestMappingInfo;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;

// This class dissects the structure of the web application, and extracts all controllers and requests
// for the subject application.
@Component
public class InfrastructureDiscoveryHelper
{
    /**
     * Maps each rate-limit interval suffix to its length in seconds; parseRateLimitingPolicies
     * multiplies by it, so "2h" gives 7200.
     */
    private static Map<String, Integer> intervalUnits;

    static
    {
        intervalUnits = new HashMap<>();
        intervalUnits.put("s", 1);
        intervalUnits.put("m", 60);
        intervalUnits.put("h", 3600);
    }

    /**
     * Source of every request mapping the application has registered, including those contributed
     * by Spring itself.
     */
    @Autowired
    private RequestMappingHandlerMapping mapper;

    @Value("${application.convergence_core_service_url}")
    private String discoveryServerUrl;

    public List<ServiceEndpointDTO> loadServiceExposedURLs()
    {
        Map<RequestMappingInfo, HandlerMethod> urls = mapper.getHandlerMethods();
        List<ServiceEndpointDTO> endpoints = new ArrayList<>();

        for(RequestMappingInfo url : urls.keySet())
        {
            HandlerMethod method = urls.get(url);

            // Handlers whose bean class sits in a Spring package are skipped, so only the
            // application's own controllers are reported.
            if(method.getBeanType().getPackageName().startsWith("org.springframework."))
                continue;

            Method methodInfo = method.getMethod();
            HideFromApiGateway externalAnnotation = methodInfo.getAnnotation(HideFromApiGateway.class);
            ConvergenceEndpointInfo epInfoAnnotation = methodInfo.getAnnotation(ConvergenceEndpointInfo.class);
            PreAuthorize authorizationAnnotation = methodInfo.getAnnotation(PreAuthorize.class);

            // A mapping declared without an HTTP method condition gives an empty set here, so the
            // inner loop produces no entries for it.
            Set<RequestMethod> methods = url.getMethodsCondition().getMethods();
            List<String> patterns = getMappingPatterns(url);

            // One DTO is built per pattern and method pair, so a handler mapped to two paths for
            // GET and POST yields four entries sharing the same annotation data.
            for(String pattern : patterns)
            {
                for(RequestMethod requestMethod : methods)
                {
                    ServiceEndpointDTO ep = new ServiceEndpointDTO();
                    ep.setUrl(pattern);
                    ep.setMethod(requestMethod.name().toUpperCase());
                    // Hidden handlers are still listed; the flag only marks them as not reachable
                    // through the gateway.
                    ep.setExposedThroughGateway(externalAnnotation == null);

                    // A handler without @PreAuthorize is reported as if it allowed everyone.
                    String authExpression = "@acl.allowAll()";
                    if(authorizationAnnotation != null)
                        authExpression = authorizationAnnotation.value();

                    // Only exact matches of the known @acl expressions become named markers. Any
                    // other expression that is not a plain hasAuthority call, such as a
                    // combination with "and", is reported as the generic marker.
                    if(authExpression.equals("@acl.allowAll()"))
                        ep.setExpectedAuthorization("@allow_all");
                    else if(authExpression.equals("@acl.isSignedIn()"))
                        ep.setExpectedAuthorization("@signed_in");
                    else if(authExpression.equals("@acl.notSignedIn()"))
                        ep.setExpectedAuthorization("@not_signed_in");
                    else if(authExpression.equals("@acl.isService()"))
                        ep.setExpectedAuthorization("@service_call");
                    else if(!authExpression.matches("@acl\\.hasAuthority\\('.*'\\)"))
                        ep.setExpectedAuthorization("<authorization_expression>");
                    else
                    {
                        // An @acl.hasAuthority('x') expression: the prefix plus the opening quote
                        // are cut, then the closing quote and parenthesis, so
                        // "@acl.hasAuthority('x')" gives "x". If anything left still holds "(",
                        // only a generic marker is reported.
                        String authority = authExpression.substring("@acl.hasAuthority(".length() + 1);
                        authority = authority.substring(0, authority.length() - 2);

                        if(authority.contains("("))
                            ep.setExpectedAuthorization("<authorization_expression>");
                        else
                            ep.setExpectedAuthorization(authority);
                    }

                    // Without the annotation, fixed defaults apply: 204800 bytes (200 × 1024),
                    // 10000 ms, maintenance mode "restrict", no rate limits and JSON only.
                    if(epInfoAnnotation == null)
                    {
                        ep.setMaxPayloadSize(parsePayloadSize("200KB"));
                        ep.setTimeout(parseTimeout("10s"));
                        ep.setMaintenanceMode("restrict");
                        ep.setRateLimitingPolicy(List.of());
                        ep.setAccepts(new String[]{"application/json"});
                    }
                    else
                    {
                        ep.setMaxPayloadSize(parsePayloadSize(epInfoAnnotation.maxPayloadSize()));
                        ep.setTimeout(parseTimeout(epInfoAnnotation.timeout()));
                        ep.setMaintenanceMode(validateMaintenanceMode(epInfoAnnotation.maintenanceMode()));
                        ep.setRateLimitingPolicy(parseRateLimitingPolicies(epInfoAnnotation.rateLimitingPolicies()));
                        ep.setAccepts(epInfoAnnotation.accepts());
                    }

                    endpoints.add(ep);
                }
            }
        }

        return endpoints;
    }

    /**
     * Each policy must have the form kind:count:interval. For example, "max_per_ip:100:1m" splits
     * into three parts, has an accepted kind, and has count 100. The suffix "m" maps to 60 and the
     * value 1 is multiplied by it, so the duration is 60 seconds. A null array gives an empty
     * list. A wrong part count, an unknown kind or an unknown suffix throws a RuntimeException. A
     * non-numeric count or value throws NumberFormatException.
     */
    private List<ConvergenceEndpointRateLimitPolicy> parseRateLimitingPolicies(String[] policies)
    {
        if(policies == null)
            return List.of();

        List<ConvergenceEndpointRateLimitPolicy> result = new ArrayList<>();

        for(int i=0; i<policies.length; i++)
        {
            String p = policies[i];
            String[] parts = p.split(Pattern.quote(":"));

            if(parts.length != 3)
                throw new RuntimeException(String.format("The value %s is not a valid rate limiting policy.", p));
            if(!Objects.equals(parts[0], "max_globally") && !Objects.equals(parts[0], "max_per_session") && !Objects.equals(parts[0], "max_per_ip"))
                throw new RuntimeException(String.format("The value %s is not a valid rate limiting policy.", p));

            ConvergenceEndpointRateLimitPolicy c = new ConvergenceEndpointRateLimitPolicy();
            // The policy is added before its fields are set; if a later check throws, the
            // exception leaves the method and the list is discarded.
            result.add(c);
            c.setPolicy(parts[0]);
            c.setCount(Integer.parseInt(parts[1]));

            int coeff = 0;
            boolean validUnit = false;
            // All keys are single letters, so at most one can match the last character, and map
            // iteration order does not change the result.
            for(String unit : intervalUnits.keySet())
            {
                if(parts[2].endsWith(unit))
                {
                    validUnit = true;
                    coeff = intervalUnits.get(unit);
                    break;
                }
            }

            if(!validUnit)
                throw new RuntimeException(String.format("The value %s is not a valid rate limiting policy.", p));

            int value = Integer.parseInt(parts[2].substring(0, parts[2].length() - 1));
            c.setDuration(value * coeff);
        }

        return result;
    }

    /**
     * Accepts only "allow" or "restrict", returned unchanged; anything else throws a
     * RuntimeException.
     */
    private String validateMaintenanceMode(String s)
    {
        if(!s.equals("allow") && !s.equals("restrict"))
            throw new RuntimeException(String.format("The value %s is not valid.", s));

        return s;
    }

    /**
     * Returns milliseconds. "ms" is tested before "s" because "250ms" also ends with "s"; in the
     * other order it would try to parse "250m" and fail. So "250ms" gives 250 and "10s" gives
     * 10000.
     */
    private int parseTimeout(String s)
    {
        int coeff = 0;
        int length = 0;

        if(s.endsWith("ms"))
        {
            coeff = 1;
            length = 2;
        }
        else if(s.endsWith("s"))
        {
            coeff = 1000;
            length = 1;
        }
        else
            throw new RuntimeException(String.format("The value %s is not valid.", s));

        int value = Integer.parseInt(s.substring(0, s.length() - length));
        return value * coeff;
    }

    /**
     * Returns bytes. Every accepted suffix is two characters, so the last two are cut before
     * parsing: "200KB" gives 200 × 1024 = 204800. Other suffixes throw a RuntimeException.
     */
    private int parsePayloadSize(String s)
    {
        int coeff = 0;

        if(s.endsWith("KB"))
            coeff = 1024;
        else if(s.endsWith("MB"))
            coeff = 1024 * 1024;
        else if(s.endsWith("GB"))
            coeff = 1024 * 1024 * 1024;
        else
            throw new RuntimeException(String.format("The value %s is not valid.", s));

        int value = Integer.parseInt(s.substring(0, s.length() - 2));
        return value * coeff;
    }

    /**
     * Merges the path patterns with the direct paths into a set, so a path reported by both
     * appears only once; the returned order is unspecified.
     */
    private List<String> getMappingPatterns(RequestMappingInfo url)
    {
        Set<String> result = new HashSet<>();

        if(url.getPathPatternsCondition() != null)
            result.addAll(url.getPathPatternsCondition().getPatternValues());

        result.addAll(url.getDirectPaths());

        return result.stream().toList();
    }
}
