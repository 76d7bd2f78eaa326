/*
 * Collects pending persistence operations (Insert, Update, Remove and Custom OptItems) in batches
 * keyed by an integer order. Batches live in a TreeMap, so they iterate in ascending key order.
 * Each UpdateListItem keeps its OptItems in the order they were added. Calls without an order go
 * to batch 0, and getItem creates a batch on first use. Alongside the batches the list carries a
 * context object and currentAppId.
 */
package cn.fenrovex.agpflow.engine.entity;

import cn.fenrovex.agp.platform.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class UpdateList {
    /**
     * 客户端响应处理的保存数据
     */
    private Map<Integer, UpdateListItem> items;

    /**
     * 最后一次查询结果，并不一定是取数结果；
     */
    Object context;

    String currentAppId;

    /**
     * Filter for fillFromUpdateList; here it returns false for every operation, so operations are
     * copied only by a subclass that overrides it.
     */
    protected boolean checkOpt(OptItem opt) {
        return false;
    }

    /**
     * Replaces this list's context with the source's; currentAppId is not copied. For each source
     * key it makes sure a batch exists here, even when no operation passes checkOpt. Accepted
     * OptItems are appended by reference, so both lists share them.
     */
    public void fillFromUpdateList(UpdateList updateList) {
        this.setContext(updateList.getContext());
        for (Map.Entry<Integer, UpdateListItem> updateEn : updateList.getItems().entrySet()) {
            UpdateListItem ui = this.getItem(updateEn.getKey());
            UpdateListItem update = updateEn.getValue();
            for (OptItem oi : update.getOpts()) {
                if (this.checkOpt(oi)) {
                    ui.getOpts().add(oi);
                }
            }
        }
    }

    public UpdateList() {
        items = new TreeMap<Integer, UpdateListItem>();
    }

    public UpdateList(UpdateListItem item) {
        this();
        this.items.put(0, item);
    }

    public UpdateList(Integer order, UpdateListItem item) {
        this();
        this.items.put(order, item);
    }

    /**
     * Returns the live map, so changes made through it affect this list.
     */
    public Map<Integer, UpdateListItem> getItems() {
        return items;
    }

    /**
     * Batch 0, created on first access like any other key.
     */
    public UpdateListItem getDefalutItem() {
        return getItem(0);
    }

    public UpdateListItem getItem(Integer order) {
        if (!items.containsKey(order)) {
            items.put(order, new UpdateListItem());
        }
        return items.get(order);
    }

    /**
     * Drops every batch; context and currentAppId keep their values.
     */
    public void clear() {
        items.clear();
    }

    /**
     * True when there are no batches or every batch has no operations; getItem(3) alone creates an
     * empty batch but leaves this true.
     */
    public boolean isEmpty() {
        for (UpdateListItem item : this.getItems().values()) {
            if (!item.isEmpty())
                return false;
        }
        return true;
    }

    public void opt(OptType opt, Object... params) {
        this.getDefalutItem().opt(opt, params);
    }

    public void optCustom(String clazz, String methed, Object... params) {
        this.getDefalutItem().optCustom(clazz, methed, params);
    }

    public void update(Object obj) {
        this.getDefalutItem().update(obj);
    }

    public void insert(Object obj) {
        this.getDefalutItem().insert(obj);
    }

    public void removeList(List<?> list) {
        this.getDefalutItem().removeList(list);
    }

    public void remove(Object obj) {
        this.getDefalutItem().remove(obj);
    }

    public void update(Integer order, Object obj) {
        this.getItem(order).update(obj);

    }

    public void insert(Integer order, Object obj) {
        this.getItem(order).insert(obj);

    }

    public void removeList(Integer order, List<?> list) {
        this.getItem(order).removeList(list);
    }

    public void remove(Integer order, Object obj) {
        this.getItem(order).remove(obj);
    }

    public Object getContext() {
        return context;
    }

    public void setContext(Object con) {
        this.context = con;
    }

    public String getCurrentAppId() {
        return currentAppId;
    }

    public void setCurrentAppId(String currentAppId) {
        this.currentAppId = currentAppId;
    }

    public static class UpdateListItem {

        private List<OptItem> opts;

        public List<OptItem> getOpts() {
            return opts;
        }

        public UpdateListItem() {
            opts = new ArrayList<OptItem>();
        }

        public void clear() {
            opts.clear();
        }

        public boolean isEmpty() {
            return opts.isEmpty();
        }

        /**
         * Returns the new OptItem so the caller can add to it, as update(obj, fields) does with
         * the field list.
         */
        public OptItem opt(OptType opt, Object... params) {
            OptItem oi = new OptItem();
            oi.setOpt(opt);
            oi.setParams(params);
            opts.add(oi);
            return oi;
        }

        /**
         * The OptItem keeps its default type Custom; clazz, methed and params are the only values
         * set.
         */
        public void optCustom(String clazz, String methed, Object... params) {
            OptItem oi = new OptItem();
            oi.setClazz(clazz);
            oi.setMethed(methed);
            oi.setParams(params);
            opts.add(oi);
        }

        public void update(Object obj) {
            this.opt(OptType.Update, obj);
        }

        public void update(Object obj, List<String> fields) {
            OptItem oi = this.opt(OptType.Update, obj);
            oi.setFields(fields);
        }

        public void insert(Object obj) {
            this.opt(OptType.Insert, obj);
        }

        /**
         * A null list adds nothing; otherwise each element, null included, becomes its own Remove
         * operation in list order.
         */
        public void removeList(List<?> list) {
            if (list == null)
                return;
            list.forEach(t -> this.remove(t));
        }

        public void remove(Object obj) {
            this.opt(OptType.Remove, obj);
        }

        /**
         * Empty string for an empty batch. Otherwise a header line comes first, then one line per
         * operation: opt, clazz and methed when clazz is not empty, or else opt and the first
         * param.
         */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            if (!this.getOpts().isEmpty()) {
                sb.append("Opt :\r\n");
                for (OptItem oi : this.getOpts()) {
                    if (!StringUtils.isEmpty(oi.getClazz())) {
                        sb.append(oi.opt).append(" ").append(oi.getClazz()).append(" ").append(oi.getMethed())
                                .append("\r\n");
                    } else {
                        sb.append(oi.opt).append(" ").append(oi.firstParam()).append("\r\n");
                    }

                }
            }
            return sb.toString();
        }
    }

    public interface IChangeFields {
        List<String> getChangeFields();

        List<String> getChangedFields();

        void addChangedField(String field);
    }

    public static class OptItem {
        /**
         * Returns null when params is null or empty, e.g. after opt(OptType.Insert) with no
         * further arguments, since varargs then passes an empty array.
         */
        public Object firstParam() {
            Object first = (params != null && params.length >= 1) ? params[0] : null;
            return first;
        }

        private OptType opt;
        private String clazz;
        private String methed;
        /**
         * Set only by UpdateListItem.update(obj, fields); null otherwise.
         */
        private List<String> fields;
        private Object[] params;
        {
            // Default type Custom, which optCustom relies on and opt overwrites.
            opt = OptType.Custom;
        }

        public OptType getOpt() {
            return opt;
        }

        public String getClazz() {
            return clazz;
        }

        public String getMethed() {
            return methed;
        }

        public List<String> getFields() {
            return fields;
        }

        public Object[] getParams() {
            return params;
        }

        public void setOpt(OptType opt) {
            this.opt = opt;
        }

        public void setClazz(String clazz) {
            this.clazz = clazz;
        }

        public void setMethed(String methed) {
            this.methed = methed;
        }

        public void setFields(List<String> fields) {
            this.fields = fields;
        }

        public void setParams(Object[] params) {
            this.params = params;
        }

    }

    /**
     * One line per batch in ascending key order, e.g. "0 : " followed by that batch's text; an
     * empty batch still prints its key line.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<Integer, UpdateListItem> updateEn : this.getItems().entrySet()) {
            sb.append(updateEn.getKey()).append(" : ").append(updateEn.getValue()).append("\r\n");
        }
        return sb.toString();
    }
}
