package cn.fenrovex.agpflow.engine.model.activity;

/**
 * 通用的活动类，基类中已经实现了通用的调用。
 */
public class GenericActivity extends BaseActivity {
}
