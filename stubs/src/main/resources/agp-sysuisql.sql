-- Stand-in for the maker's platform (cn.fenrovex.agp.*): the named-SQL table read by
-- cn.fenrovex.agp.service.model.datasource.SysUISql (one row per SQL id).
CREATE TABLE IF NOT EXISTS SYS_UISQL (
    SQLID VARCHAR(100) NOT NULL PRIMARY KEY,
    SQLSTR VARCHAR(8000)
);
