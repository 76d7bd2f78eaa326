/*
 * Wraps a list of CoTaskUser entries. The no-arg constructor starts with an empty ArrayList, while
 * the list constructor and the setter store the caller's list by reference, so later changes to
 * that list show through.
 */
package cn.fenrovex.agpflow.apicore.model;

import java.util.ArrayList;
import java.util.List;

    public class CoTaskUsers {
            /**
             * 用户列表
             */
            private List<CoTaskUser> users;

            public CoTaskUsers(){
                users = new ArrayList<>();
        }
        /**
         * Stores the given reference as is; passing null leaves getUsers returning null.
         */
        public CoTaskUsers(
                List<CoTaskUser>  users
        )
        {
            this.users=users;
        }

        public void setUsers(List<CoTaskUser> users){
            this.users = users;
        }
        public List<CoTaskUser> getUsers(){
            return this.users;
        }
    }
