// Stand-in for the maker's platform (cn.fenrovex.agp.*): written from the project's call sites.
// Host stand-in: the platform's action engine is not rebuilt. Calls are recorded (readable through
// getCalls) and logged; no activity instance is known, so types are null and calls return null.
package cn.fenrovex.agp.service.core;

import cn.fenrovex.agp.service.model.datasource.ActInsInfo;
import cn.fenrovex.agp.service.model.datasource.ActsCallArg;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

import java.util.ArrayList;
import java.util.List;

@Service
public class RecordingActsCallService implements IActsCallService {
    private static final Logger log = LoggerFactory.getLogger(RecordingActsCallService.class);
    private static final int KEEP = 1000;

    private final List<ActsCallArg> calls = new ArrayList<>();

    @Override
    public ActInsInfo getActInsType(String actInsId) {
        return null;
    }

    @Override
    public Object exeActIns(ActsCallArg arg) {
        log.info("action engine call (not run): actInsId={} params={}", arg.getActInsId(), arg.getParams());
        synchronized (calls) {
            if (calls.size() >= KEEP) {
                calls.remove(0);
            }
            calls.add(arg);
        }
        return null;
    }

    /**
     * The recorded calls, oldest first (the last 1000).
     */
    public List<ActsCallArg> getCalls() {
        synchronized (calls) {
            return new ArrayList<>(calls);
        }
    }
}
