/*
 * Maps numeric code ids to class names, using a list read once from the codexml.xml resource in
 * the constructor. If the resource is missing or fails to parse, codes stays null and the problem
 * is only printed.
 */
package cn.fenrovex.agpflow.engine.service.impl;

import cn.fenrovex.agp.platform.core.app.AppException;
import cn.fenrovex.agp.platform.core.util.XmlUtil;
import cn.fenrovex.agp.platform.utils.CollectionUtil;
import cn.fenrovex.agp.platform.utils.FileUtil;
import cn.fenrovex.agpflow.engine.model.ArrayOfCodeInfo;
import cn.fenrovex.agpflow.engine.model.CodeInfo;
import cn.fenrovex.agpflow.engine.service.ICodeService;

import java.util.List;

import org.springframework.stereotype.Service;

@Service("defaultCodeService")
public class CodeService implements ICodeService{


	public CodeService() {
		InitialCodes();
	}


	private List<CodeInfo> codes;

	private void InitialCodes()
	{
		if (codes == null)
		{
			try {
				String xml = FileUtil.readFromResource("codexml.xml");
				if (xml != null){
					ArrayOfCodeInfo codeInfo = (ArrayOfCodeInfo) XmlUtil.xmlToBean(xml,ArrayOfCodeInfo.class);
					this.codes = codeInfo.getCodeInfo();
				}else{
					System.out.println("未找到配置文件：codexml.xml");
				}
			} catch (Exception e){
				e.printStackTrace();
			}
		}
	}

	@Override
	public String getClassById(Integer codeId) {
		// Compares the ids as int values. When no entry matches, an AppException is thrown rather
		// than returning null.
		CodeInfo code = CollectionUtil.findOne(codes, c->c.getCodeId() == codeId.intValue());
		if (code == null)
		{
			throw new AppException("codexml.xml未配置");
		}
		return code.getClassName();
	}

}
