/*
 * Registers the search-and-navigate REST endpoints under /resources/SNAPI. The framework base
 * class calls getServices to learn which resource classes and exception mappers to expose.
 */
package com.lanvebex.search_navigate.rest;

import com.lanvebex.platform.restServices.ModelerBase;
import com.lanvebex.search_navigate.exception_mapper.SNSavedSearchExceptionMapper;
import com.lanvebex.search_navigate.exception_mapper.SNSavedSearchInvalidInputExceptionMapper;

import jakarta.ws.rs.ApplicationPath;

/**
 * Application API configuration.
 */
@ApplicationPath("/resources/SNAPI")
public class SearchNavigateAPI_Config extends ModelerBase {

  @Override
  public Class<?>[] getServices() {
    // A resource or mapper becomes reachable under this path by being listed here.
    return new Class<?>[] { 
          SearchUXDelegationReST_Services.class,
          SavedSearchReST_Services.class,
          PredefinedQueryReST_Services.class,
          SearchNavigateReST_Services.class,
          SearchPreviewDelegationReST_Service.class,
          BIRuleReST_Services.class,
          BIRule_JPOCusto_ReST_Services.class,
          SNSavedSearchExceptionMapper.class,
          SNSavedSearchInvalidInputExceptionMapper.class
      };
  }

}
