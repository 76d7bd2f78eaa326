/*
 * Gives SOAP pipeline modules a common base: subclasses implement process over a tree of
 * NamedObject nodes and use the protected helpers to resolve dotted paths such as g1.g2.g3. Each
 * helper builds a new NamedObjectFinder. The finder splits the path on dots, climbs one parent for
 * each leading $Parent$ segment, then walks down from the node it reached. The first segment must
 * equal that node's own key, ignoring case; later segments select a property of a complex object
 * or every matching item of a collection. Matches collect depth-first in one list; single-result
 * helpers take its first entry and the typed helpers cast it.
 */
package cn.fenrovex.agpflow.engine.soap.module;

import cn.fenrovex.agp.platform.core.app.AppException;
import cn.fenrovex.agp.platform.utils.CollectionUtil;
import cn.fenrovex.agp.platform.utils.Convert;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agpflow.engine.model.soap.NamedObject;
import cn.fenrovex.agpflow.engine.model.soap.WebServiceDesc;
import cn.fenrovex.agpflow.engine.soap.ExecutorContext;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseSoapModule implements ISoapModule {

    @Override
    public abstract void process(NamedObject.ComplexObject root, WebServiceDesc.ModuleDesc moduleDesc, ExecutorContext context);

    /**
     * 根据path查找符合条件的对象列表
     * @param root 根节点
     * @param path 如 g1.g2.g3
     */
    protected List<NamedObject> findObjectsByPath(NamedObject.ComplexObject root, String path){
        NamedObjectFinder finder = new NamedObjectFinder();
        List<NamedObject> lst = finder.findObjectsByPath(root, path);

        return lst;
    }

    /**
     * 根据path查找对象
     * @param root 根节点
     * @param path 如 g1.g2.g3
     */
    protected NamedObject findObjectByPath(NamedObject root, String path){
        NamedObjectFinder finder = new NamedObjectFinder();
        NamedObject obj= finder.findObjectByPath(root, path);

        return obj;
    }

    /**
     * 根据path查找复杂对象
     * @param root 根节点
     * @param path 如 g1.g2.g3
     * @param throwIfNotExist 如果不存在，是否抛出异常
     */
    protected NamedObject.ComplexObject findComplexObjectByPath(NamedObject root, String path, boolean throwIfNotExist){
        NamedObjectFinder finder = new NamedObjectFinder();
        NamedObject obj= finder.findObjectByPath(root, path);

        // Class.cast passes null through, so a miss reaches the check below; a non-null match of
        // another kind, such as a SimpleObject, makes Class.cast throw ClassCastException instead
        // of AppException.
        NamedObject.ComplexObject result=NamedObject.ComplexObject.class.cast(obj);

        if(throwIfNotExist && result==null)
            throw new AppException("can not find complex object, path: " +path);

        return result;
    }

    /**
     * 根据path查找复杂对象
     * @param root 根节点
     * @param path 如 g1.g2.g3
     */
    protected NamedObject.ComplexObject findComplexObjectByPath(NamedObject root, String path){
        // Defaults to throwing AppException when nothing matches the path.
        return findComplexObjectByPath(root, path, true);
    }

    /**
     * 根据path查找简单对象
     * @param root 根节点
     * @param path 如 g1.g2.g3
     * @param throwIfNotExist 如果不存在，是否抛出异常
     */
    protected NamedObject.SimpleObject findSimpleObjectByPath(NamedObject root, String path, boolean throwIfNotExist){
        NamedObjectFinder finder = new NamedObjectFinder();
        NamedObject obj= finder.findObjectByPath(root, path);

        // Same cast rule as for complex objects: null passes through, while a complex or
        // collection match throws ClassCastException.
        NamedObject.SimpleObject result=NamedObject.SimpleObject.class.cast(obj);

        if(throwIfNotExist && result==null)
            throw new AppException("can not find simple object, path: " +path);

        return result;
    }

    /**
     * 根据path查找简单对象
     * @param root 根节点
     * @param path 如 g1.g2.g3
     */
    protected NamedObject.SimpleObject findSimpleObjectByPath(NamedObject root, String path){
       return findSimpleObjectByPath(root, path, true);
    }

    /**
     * 根据path查找简单对象的值
     * @param root 根节点
     * @param path 如 g1.g2.g3
     * @param throwIfNotExist 如果不存在，是否抛出异常
     */
    protected String GetSimpleObjectValueByPath(NamedObject root, String path, boolean throwIfNotExist){
        // With throwIfNotExist false, a miss yields an empty string rather than null; a found
        // object is turned into text by Convert.toString.
        NamedObject.SimpleObject obj=findSimpleObjectByPath(root, path, throwIfNotExist);

        if(obj!=null){
            return Convert.toString(obj);
        }
        return "";
    }

    /**
     * 根据path查找简单对象的值
     * @param root 根节点
     * @param path 如 g1.g2.g3
     */
    protected String getSimpleObjectValueByPath(NamedObject root, String path) {
        // A miss raises AppException from the throwing overload.
        NamedObject.SimpleObject obj = findSimpleObjectByPath(root, path);

        if (obj != null) {
            return Convert.toString(obj);
        }
        return "";
    }

    /**
     * Has no fields, so one instance holds no state between lookups; BaseSoapModule creates a new
     * one for each call.
     */
    public static class NamedObjectFinder {
        /**
         * 根据path查找对象列表
         * @param root 根节点
         * @param path 如 g1.g2.g3
         */
        public List<NamedObject> findObjectsByPath(NamedObject root, String path){
            List<NamedObject> lstResult=new ArrayList<NamedObject>();

            // An empty path returns the empty list without looking at root.
            if(!StringUtils.isEmpty(path)) {
                // Splits on literal dots because the regex escapes the dot; String.split drops
                // trailing empty segments, so "g1.g2." behaves like "g1.g2". processParentPath
                // then changes this list in place.
                List<String> lstPath = CollectionUtil.toArrayList(path.split("\\."));
                // Can be null when a $Parent$ step finds no parent; null matches none of the
                // instanceof branches, so the result stays empty.
                NamedObject newRoot = processParentPath(root, lstPath);

                if (newRoot instanceof NamedObject.SimpleObject) {
                    findSimpleObjectByPath((NamedObject.SimpleObject) newRoot, lstPath, lstResult);
                } else if (newRoot instanceof NamedObject.ComplexObject) {
                    findComplexObjectByPath((NamedObject.ComplexObject) newRoot, lstPath, lstResult);
                } else if (newRoot instanceof NamedObject.CollectionObject) {
                    findCollectionObjectByPath((NamedObject.CollectionObject) newRoot, lstPath, lstResult);
                }
            }

            return lstResult;
        }

        /**
         * 根据path查找简单对象列表
         * @param root 根节点
         * @param lstPath path列表
         * @param lstResult 查找结果
         */
        private void findSimpleObjectByPath(NamedObject.SimpleObject root, List<String> lstPath, List<NamedObject> lstResult){
            if(isObjectMatchPath(root, lstPath)){
                // A simple object has no children, so it counts only as the last segment; g1.g2
                // where g1 is simple finds nothing.
                if(lstPath.size()==1){
                    lstResult.add(root);
                }
            }
        }

        /**
         * 根据path查找复杂对象列表
         * @param root 根节点
         * @param lstPath path列表
         * @param lstResult 查找结果
         */
        private void findComplexObjectByPath(NamedObject.ComplexObject root, List<String> lstPath, List<NamedObject> lstResult) {
            if (isObjectMatchPath(root, lstPath)) {
                if(lstPath.size()==1){
                    lstResult.add(root);
                }else{
                    // The child is fetched with the next segment exactly as written, and the
                    // recursive call then compares that child's own key to the segment again,
                    // ignoring case.
                    String nextPath=lstPath.get(1);
                    // Each level works on its own copy, so the list a collection loop hands to
                    // every item is never shortened by a deeper call.
                    List<String> newPathList=new ArrayList<>(lstPath);
                    newPathList.remove(0);


                    if(root.getProperties().containsKey(nextPath)){
                        // Property values are cast to NamedObject; a value that is none of the
                        // three kinds below is skipped.
                        NamedObject nextObj=(NamedObject) root.getProperties().get(nextPath);

                        if(nextObj instanceof NamedObject.SimpleObject){
                            findSimpleObjectByPath((NamedObject.SimpleObject)nextObj, newPathList, lstResult);
                        }
                        else if(nextObj instanceof NamedObject.ComplexObject){
                            findComplexObjectByPath((NamedObject.ComplexObject)nextObj, newPathList, lstResult);
                        }
                        else if(nextObj instanceof NamedObject.CollectionObject){
                            findCollectionObjectByPath((NamedObject.CollectionObject) nextObj, newPathList, lstResult);
                        }
                    }
                }
            }
        }

        /**
         * 根据path查找集合对象列表
         * @param root 根节点
         * @param lstPath path列表
         * @param lstResult 查找结果
         */
        private void findCollectionObjectByPath(NamedObject.CollectionObject root, List<String> lstPath, List<NamedObject> lstResult) {
            if (isObjectMatchPath(root, lstPath)) {
                if(lstPath.size()==1){
                    lstResult.add(root);
                }else{
                    List<String> newPathList=new ArrayList<>(lstPath);
                    newPathList.remove(0);

                    // Unlike a complex object, a collection descends into every item whose key
                    // matches the next segment, so one path can yield several results. For
                    // example, with a collection rows whose items are keyed row, rows.row.id
                    // collects the id of each row, in item order.
                    for(NamedObject obj: root.getItems()){
                        if (isObjectMatchPath(obj, newPathList)) {
                            NamedObject nextObj=obj;

                            if(nextObj instanceof NamedObject.SimpleObject){
                                findSimpleObjectByPath((NamedObject.SimpleObject)nextObj, newPathList, lstResult);
                            }
                            else if(nextObj instanceof NamedObject.ComplexObject){
                                findComplexObjectByPath((NamedObject.ComplexObject)nextObj, newPathList, lstResult);
                            }
                            else if(nextObj instanceof NamedObject.CollectionObject){
                                findCollectionObjectByPath((NamedObject.CollectionObject) nextObj, newPathList, lstResult);
                            }
                        }
                    }
                }
            }
        }

        /**
         * 处理path列表中包含父结点的情况
         * @param root 根节点
         * @param lstPath path列表
         */
        private NamedObject processParentPath(NamedObject root, List<String> lstPath){
            NamedObject result = root;
            boolean isProcessed = false;

            // Leading $Parent$ segments are matched ignoring case, and each one removed moves up
            // one level; for example, $Parent$.$Parent$.x from g3 under g2 under g1 ends at g1
            // with the list ["x"].
            while (!lstPath.isEmpty() && StringUtils.equalsIgnoreCase(lstPath.get(0),"$Parent$")) {
                if (result.getParent() == null) {
                    return null; //在当前上下文中没有父结点，返回空对象
                }
                lstPath.remove(0); //移除$Parent$字符串，不然用于查找时，永远无法得到相应的结果
                result = result.getParent();
                isProcessed = true;
            }

            if (isProcessed) {
                // Puts the ancestor's key back in front so that the first-segment match in
                // findObjectsByPath succeeds; continuing the example, the path becomes g1.x, and x
                // is read as a property of g1.
                lstPath.add(0, result.getKey());
            }
            return result;
        }

        /**
         * 根据path查找对象
         * @param root 根节点
         * @param path 如 g1.g2.g3
         */
        public NamedObject findObjectByPath(NamedObject root, String path) {
            // Runs the full search and keeps only the first match in depth-first order; for a
            // collection, that is the earliest matching item.
            List<NamedObject> lstResult = findObjectsByPath(root, path);

            if(lstResult!=null && lstResult.size()>0){
                return lstResult.get(0); //返回第一个结果
            }
            return null;
        }

        /**
         * 对象是否与path列表中的第一个名称相同
         * @param root 根节点
         * @param lstPath path列表
         */
        private boolean isObjectMatchPath(NamedObject root, List<String> lstPath) {
            // Only the head segment is compared, ignoring case; deeper segments are checked as the
            // recursion reaches them.
            if(!lstPath.isEmpty() && StringUtils.equalsIgnoreCase(root.getKey(), lstPath.get(0))){
                return true;
            }
            return false;
        }
    }
}
