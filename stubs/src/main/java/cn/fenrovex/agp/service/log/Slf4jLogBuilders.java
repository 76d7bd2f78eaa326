// Stand-in for the maker's platform (cn.fenrovex.agp.*): written from the project's call sites.
// Host stand-in for the platform's central log service: the builders write one line to slf4j.
package cn.fenrovex.agp.service.log;

import cn.fenrovex.agp.platform.core.data.PropertyEntity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.LinkedHashMap;
import java.util.Map;

class Slf4jLogBuilders {
    private static final Logger log = LoggerFactory.getLogger(IAgpLogger.class);

    /**
     * Short text of a logged object: simple values as they are, entities as type and key. Other
     * getters are not called, so logging has no side effects on the logged objects.
     */
    static String text(Object value) {
        if (value == null || value instanceof CharSequence || value instanceof Number || value instanceof Boolean
                || value instanceof Enum) {
            return String.valueOf(value);
        }
        String type = value.getClass().getSimpleName();
        if (value instanceof PropertyEntity) {
            return type + "(" + ((PropertyEntity) value).get_KeyId() + ")";
        }
        return type;
    }

    static class FlowLog implements ILogFlowBuilder {
        private final Map<String, Object> items = new LinkedHashMap<>();
        private long startTime;
        private long endTime;

        @Override
        public void reset() {
            items.clear();
            startTime = 0;
            endTime = 0;
        }

        @Override
        public ILogFlowBuilder logInfo(String key, Object value) {
            items.put(key, value);
            return this;
        }

        @Override
        public ILogFlowBuilder flowInfo(String flow) {
            return logInfo("flow", flow);
        }

        @Override
        public ILogFlowBuilder activityInfo(String activity) {
            return logInfo("activity", activity);
        }

        @Override
        public ILogFlowBuilder flowInstance(String instance) {
            return logInfo("instance", instance);
        }

        @Override
        public ILogFlowBuilder flowStatus(Object status) {
            return logInfo("status", status);
        }

        @Override
        public ILogFlowBuilder flowTaskInfo(Object task) {
            return logInfo("task", task);
        }

        @Override
        public ILogFlowBuilder start() {
            startTime = System.currentTimeMillis();
            endTime = 0;
            items.remove("result");
            return this;
        }

        @Override
        public ILogFlowBuilder end() {
            endTime = System.currentTimeMillis();
            return this;
        }

        @Override
        public ILogFlowBuilder result(Object result) {
            return logInfo("result", result);
        }

        @Override
        public void info() {
            if (log.isInfoEnabled()) {
                log.info(line());
            }
        }

        @Override
        public void info(String message) {
            if (log.isInfoEnabled()) {
                log.info(line() + ": " + message);
            }
        }

        @Override
        public void error(Throwable e) {
            log.error(line(), e);
        }

        private String line() {
            StringBuilder sb = new StringBuilder(endTime == 0 ? "api start" : "api end");
            items.forEach((k, v) -> sb.append(' ').append(k).append('=').append(text(v)));
            if (endTime != 0 && startTime != 0) {
                sb.append(" elapsed=").append(endTime - startTime).append("ms");
            }
            return sb.toString();
        }
    }

    static class TimeTaskLog implements ILogTimeTaskBuilder {
        private String name;
        private Object info;
        private long startTime;
        private long endTime;

        @Override
        public ILogTimeTaskBuilder timeTaskName(String name) {
            this.name = name;
            return this;
        }

        @Override
        public ILogTimeTaskBuilder timeTaskInfo(Object info) {
            this.info = info;
            return this;
        }

        @Override
        public ILogTimeTaskBuilder start() {
            startTime = System.currentTimeMillis();
            return this;
        }

        @Override
        public ILogTimeTaskBuilder end() {
            endTime = System.currentTimeMillis();
            return this;
        }

        @Override
        public void info(String message) {
            if (log.isInfoEnabled()) {
                log.info(line(message));
            }
        }

        @Override
        public void error(Throwable e) {
            log.error(line(null), e);
        }

        private String line(String message) {
            StringBuilder sb = new StringBuilder("timer task ").append(name);
            if (message != null) {
                sb.append(": ").append(message);
            }
            sb.append(" info=").append(text(info));
            if (endTime != 0 && startTime != 0) {
                sb.append(" elapsed=").append(endTime - startTime).append("ms");
            }
            return sb.toString();
        }
    }
}
