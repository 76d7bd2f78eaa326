package cn.fenrovex.agpflow.api;

public class App {
}
