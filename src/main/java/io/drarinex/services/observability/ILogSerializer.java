package io.drarinex.services.observability;

public interface ILogSerializer {
    void save(RequestLog requestLog);
}
