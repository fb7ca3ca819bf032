package io.drarinex.services.observability;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.drarinex.common.annotations.SkipFieldLogging;
import io.drarinex.common.dto.AtomicValueDTO;
import io.drarinex.common.responses.ApiResponse;
import io.drarinex.services.observability.serializers.JsonLogSerializer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.mock.web.MockHttpServletRequest;

class JsonLogSerializerTest {

    public static class Body {
        @JsonProperty("title")
        public String title = "visible-title";

        @SkipFieldLogging
        @JsonProperty("secret")
        public String secret = "hidden-secret";
    }

    @Test
    void savesOneFilePerRequestWithTokenSignatureAndSkippedFieldsMasked(@TempDir Path folder) throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest("POST", "/notes");
        request.addHeader("Authorization", "Bearer head.payload.signature");
        request.addHeader("request-id", "0b7e8f3a-1111-4c2d-9e0f-123456789abc");
        RequestLog log = new RequestLog(request, new Body());
        log.finish(ApiResponse.from(new AtomicValueDTO<>("answer")));

        new JsonLogSerializer(folder.toString(), false).save(log);

        File[] files = folder.toFile().listFiles();
        assertEquals(1, files.length);
        assertEquals("0b7e8f3a-1111-4c2d-9e0f-123456789abc.crl", files[0].getName());
        String content = Files.readString(files[0].toPath());
        assertTrue(content.contains("Bearer head.payload.***********"));
        assertFalse(content.contains("signature"));
        assertTrue(content.contains("visible-title"));
        assertFalse(content.contains("hidden-secret"));
        assertTrue(content.contains("answer"));
    }
}
