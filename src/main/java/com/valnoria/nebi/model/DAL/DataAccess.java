package com.valnoria.nebi.model.DAL;

/**
 * DataAccessLayer örneğini tek bir nesne olarak sağlayan class
 */
public class DataAccess {

    private static DataAccessLayer DAL;

    protected static DataAccessLayer getDAL()
    {
        if(DAL == null)
        {
            DAL = new DataAccessLayer();
        }

        return DAL;
    }

}
