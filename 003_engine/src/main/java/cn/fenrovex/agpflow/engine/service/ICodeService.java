package cn.fenrovex.agpflow.engine.service;

public interface ICodeService {

	/**
	 * 通过id获得类型的全名
	 * @param id
	 * @return
	 */
	String getClassById(Integer id);

}
