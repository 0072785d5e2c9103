package com.lanvebex.search_navigate.delegation;

import com.lanvebex.search_navigate.delegation.utils.ActionsHelper;
import com.lanvebex.search_navigate.delegation.utils.SearchActionsPerType;

import java.util.HashMap;
import java.util.List;

import matrix.db.Context;

/**
 * An interface that must be implemented for delegate the management of actions performed in Search & Navigate on a specific coType.
 * <p/>
 * At runtime, for a specific Object type the dispatcher will :
 * - find if there are specific implementations of this interface associated to the type
 * - then execute the <i>retrieveSearchActions</i> method on each implementation
 * - then execute the <i>validateActionForId</i> method one last time for all Objects on the intermediate list of actions for the current type.
 */
public interface ISearchActionsDelegation {
    /**
     * @parm SearchActionsPerType the list of actions retrieve by the previous configuration implementations
     * @return The list of actions to be executed on the other implementations cascaded actionsPerTypeHelper.configurationSearch. It can be the list in parameter.
     * /!\ This "actionsPerTypeHelper" list must contains at the end the logical result of the actions cascade that will be accessible by S&N client.
     * <p/>
     * (This method is called by the search & Navigate dispatcher for each cotype of a scanned object AND all its parent recursively)
     * @deprecated
     */
    @Deprecated
    public SearchActionsPerType retrieveSearchActions(SearchActionsPerType actionsPerTypeHelper);

    /**
     * @param ctx the caller user context
     * @param ids the caller ids
     * @param actionsPerIdHelper the list of actions ACCUMULATED in the previous configuration:
     *                            - one instance of the helper per Id
     *                            - each instance contains a list of actions to be executed on this instance
     * @return The input list of actions filtered : the implementation must consider remove some actions. The list of actions can also be reviewed by changing an action "permission" for an Id :
     *         for example, to configure the implementation of the "Revise" action on one category "Color" object.
     */
    @Deprecated
    public HashMap<String, SearchActionsPerType> validateActionForId(Context ctx, List<String> ids, SearchActionsPerType actionsPerIdHelper);


    /*
    * +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
    *    Useful methods to filter actions according to Role or current list of Ids
    * +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
    * */


    /**
     * @param actionsHelper Helper containing the Context, the SearchActionsPerType and the list of Ids used to perform the computation of the list of actions required !
     */
    public void computeActions(ActionsHelper actionsHelper);

    /**
     * @param actionsHelper Helper used to transmit actions to the other impl.
     */
    public void getAllActions(ActionsHelper actionsHelper);


    /**
     * @return True Means that the delegation will analyse the cascade of the S&N parent objects (the same extensions that Matrix) as scanned objects to retrieve the list of its actions.
     * False means no extension taken in account.
     *         - default implementation returns true
     */
    public boolean considerParentActions();


    /**
     * @return True Means that the delegation will analyse the cascade of the S&N parent objects (the same extensions that Matrix) as scanned objects.
     * False means no extension taken in account.
     *         - default implementation returns true
     */
    public boolean considerParentTypesImplementations();
}
